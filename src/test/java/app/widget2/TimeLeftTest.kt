/*
 * Tests DateFormatter.getTimeLeft, which turns an Event's start and optional end into a count and
 * a TimeLeftUnit, and SmallWidget's value and label text for such results. Events are timed from
 * the current clock, so the expected counts hold whenever the test runs. Each translation is a
 * distinct string, so the result shows which key a lookup picked.
 */
package app.widget2

import app.widget.DateFormatter
import app.widget.Event
import app.widget.EventsEntryData
import app.widget.TimeLeftData
import app.widget.TimeLeftUnit
import app.widget.Translations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Date

class TimeLeftTest {
    // half a minute later than asked, so that whole minutes don't depend on when the test runs
    private fun event(minutesFromNow: Long, mine: Boolean, endMinutesFromNow: Long? = null) = Event(
        "1", "Exam", "اختبار", Date(System.currentTimeMillis() + minutesFromNow * 60_000 + 30_000),
        endMinutesFromNow?.let { Date(System.currentTimeMillis() + it * 60_000) }, null, mine
    )

    @Test
    fun timeLeftBranches() {
        // Began an hour ago and ends in an hour, so it counts as started.
        assertEquals(TimeLeftData(0, TimeLeftUnit.started), DateFormatter.getTimeLeft(event(-60, true, endMinutesFromNow = 60)))
        // A start one minute past gives today for a general event, but zero minutes for the user's
        // own event on the next line.
        assertEquals(TimeLeftData(0, TimeLeftUnit.today), DateFormatter.getTimeLeft(event(-1, false)))
        assertEquals(TimeLeftData(0, TimeLeftUnit.minutes), DateFormatter.getTimeLeft(event(-1, true)))
        // 30 minutes plus the half minute stays within minutes and reports 30.
        assertEquals(TimeLeftData(30, TimeLeftUnit.minutes), DateFormatter.getTimeLeft(event(30, true)))
        // 5 hours 30 minutes is cut down to 5 whole hours.
        assertEquals(TimeLeftData(5, TimeLeftUnit.hours), DateFormatter.getTimeLeft(event(5 * 60 + 30, true)))
        // Three days ahead switches to days.
        assertEquals(TimeLeftData(3, TimeLeftUnit.days), DateFormatter.getTimeLeft(event(3 * 24 * 60, true)))
    }

    /**
     * Thirteen strings in constructor order, with each one distinct so the chosen key can be read
     * off the result.
     */
    private val translations = Translations(
        "minute", "2 minutes", "hour", "2 hours", "tomorrow", "after tomorrow",
        "continuous", "today", "now", "minutes", "hours", "day", "days"
    )

    /**
     * An empty event list is enough because only the text methods are called.
     */
    private fun widget(lang: String) = SmallWidget(EventsEntryData(arrayListOf(), lang, translations, false))

    @Test
    fun timeValueAndLabel() {
        val en = widget("en")
        // Each pair holds the text and whether a label goes with it: one day reads as tomorrow,
        // two hours as the dual form, zero minutes as now, and only a bare count such as 12 needs
        // a label.
        assertEquals("tomorrow" to false, en.getTimeValue(TimeLeftData(1, TimeLeftUnit.days)))
        assertEquals("2 hours" to false, en.getTimeValue(TimeLeftData(2, TimeLeftUnit.hours)))
        assertEquals("now" to false, en.getTimeValue(TimeLeftData(0, TimeLeftUnit.minutes)))
        assertEquals("today" to false, en.getTimeValue(TimeLeftData(0, TimeLeftUnit.today)))
        assertEquals("12" to true, en.getTimeValue(TimeLeftData(12, TimeLeftUnit.days)))
        // Two days is covered by its own word, so no label is given.
        assertNull(en.getTimeLabel(TimeLeftData(2, TimeLeftUnit.days)))
        assertEquals("days", en.getTimeLabel(TimeLeftData(12, TimeLeftUnit.days)))

        // Arabic counts above ten take the singular
        val ar = widget("ar")
        // At exactly 10 the plural key still applies, and 11 is the first count that takes the
        // singular.
        assertEquals("hours", ar.getTimeLabel(TimeLeftData(10, TimeLeftUnit.hours)))
        assertEquals("minute", ar.getTimeLabel(TimeLeftData(11, TimeLeftUnit.minutes)))
    }
}
