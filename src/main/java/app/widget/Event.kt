/*
 * Holds one event's identifiers, titles in two languages, dates, colour and ownership flag.
 */
package app.widget

import java.util.Date

/**
 * Holds the event information.
 */
data class Event(
    val eventId: String?,
    val eventTitleEN: String?,
    val eventTitleAR: String?,
    val eventDate: Date?,
    val eventEndDate: Date?,
    val eventTypeColor: Int?,
    val isMyEvent: Boolean
) {
    /**
     * For "ar" prefers the Arabic title, else English, falling back to the other, then empty.
     */
    fun getLocalizedTitle(lang: String): String {
        val isAr = lang == "ar"

        return if (isAr) eventTitleAR ?: eventTitleEN ?: "" else eventTitleEN ?: eventTitleAR ?: ""
    }
}
