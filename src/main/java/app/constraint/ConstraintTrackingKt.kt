package app.constraint

/**
 * Evaluated once, when this file's top-level properties are initialized; getTag always returns it.
 */
private val TAG: String = p3.m_2.i("ConstraintTrkngWrkr")

public fun getTag(): String {
    return TAG
}

internal fun a4.c_2.setFutureFailed(): Boolean = o(androidx.work.c_2.a_2.a())

internal fun a4.c_2.setFutureRetry(): Boolean = o(androidx.work.c_2.a_2.b())
