/*
 * Keyed extra values live in one map, and EmptyExtras answers null for every key.
 */
package app.extras

abstract class Extras {
    interface ExtraKey

    object EmptyExtras : Extras() {
        override fun get(key: ExtraKey): Any? = null
    }

    val entries = mutableMapOf<ExtraKey, Any?>()

    abstract fun get(key: ExtraKey): Any?
}
