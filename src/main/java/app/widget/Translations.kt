/*
 * Groups thirteen localized strings for minutes, hours, days and relative-time phrases into one
 * immutable value.
 */
package app.widget

data class Translations(
    val minute: String,
    val twoMinutes: String,
    val hour: String,
    val twoHours: String,
    val tomorrow: String,
    val afterTomorrow: String,
    val continuous: String,
    val today: String,
    val now: String,
    val minutes: String,
    val hours: String,
    val day: String,
    val days: String,
)
