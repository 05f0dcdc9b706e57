/*
 * Builds the WorkManager-prefixed log tag once and adds two extensions that complete a worker's
 * SettableFuture with a failure or a retry result.
 */
package app.constraint

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture

/**
 * Evaluated once, when this file's top-level properties are initialized; getTag always returns it.
 */
private val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

public fun getTag(): String {
    return TAG
}

/**
 * Returns what set returns, which is false when the future was already completed, so only the
 * first result sticks.
 */
internal fun SettableFuture<ListenableWorker.Result>.setFutureFailed(): Boolean = set(ListenableWorker.Result.failure())

internal fun SettableFuture<ListenableWorker.Result>.setFutureRetry(): Boolean = set(ListenableWorker.Result.retry())
