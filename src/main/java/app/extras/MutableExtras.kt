/*
 * Copies another Extras' entries once at construction, then reads and writes its own map by key.
 */
package app.extras

import app.extras.Extras.ExtraKey

class MutableExtras(initialExtras: Extras = Extras.EmptyExtras) : Extras() {

    init {
        entries += initialExtras.entries
    }

    override fun get(key: ExtraKey): Any? {
        return entries[key]
    }

    fun put(key: ExtraKey, value: Any?) {
        entries[key] = value
    }
}
