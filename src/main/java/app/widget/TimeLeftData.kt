/*
 * Pairs a count with the unit getTimeLeft chose for it.
 */
package app.widget

public data class TimeLeftData(val time: Int, val timeLeft: TimeLeftUnit)
