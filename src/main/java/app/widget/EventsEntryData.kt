/*
 * Bundles events with the language, translations and theme that render them.
 */
package app.widget

import java.util.ArrayList

data class EventsEntryData(
    val events: ArrayList<Event>,
    val lang: String,
    val translations: Translations,
    val darkMode: Boolean
)
