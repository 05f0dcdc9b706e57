/*
 * Lists the five states a time-left value can report, three of which are counted units.
 */
package app.widget

/**
 * The unit of a TimeLeftData count; started and today carry no count.
 */
enum class TimeLeftUnit {
    minutes, hours, days, started, today
}
