/*
 * Exercises DamanAppWidgetProvider against the python events stub. A good reply's events are shown
 * in date order in five slots, skipping past dates, and the reply is cached in the sharedPref
 * store. When a request fails, the widget redraws from that cache. getRemainingDaysText maps a
 * date's distance from today to a label. All dates are built from today, so the outcomes don't
 * depend on the day the test runs.
 */
package com.obmelix.academic

import android.content.Context
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate
import java.time.chrono.HijrahDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class DamanWidgetTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Formats a date offset from today as yyyy/MM/dd, the form used in event_date_en and in the
     * date part of event_date.
     */
    private fun day(fromToday: Long) = LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))

    /**
     * Writes a reply with a fixed message and one event per offset, titled by that offset, so the
     * titles show which dates survived and in what order.
     */
    private fun dataFile(vararg daysFromToday: Long) = folder.newFile().apply {
        writeText(daysFromToday.joinToString(",", """{"message":"Welcome back","event":[""", "]}") {
            """{"title":"Event $it","event_day":"Sunday","event_date_en":"${day(it)}","event_date_ar":"x","event_date":"${day(it)} 08:00"}"""
        })
    }

    /**
     * Reads a TextView's text as a String, so it can be compared with plain strings.
     */
    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun showsEventsFetchedFromServer() {
        // Of seven offsets, -3 is in the past and 30 loses to five nearer dates, so 0, 1, 2, 5 and
        // 12 fill the slots in that order.
        val view = EventsServer(dataFile(30, -3, 1, 0, 12, 5, 2)).use { it.placeWidget() }

        val titles = listOf(R.id.event1_title, R.id.event2_title, R.id.event3_title, R.id.event4_title, R.id.event5_title)
        assertEquals(listOf("Event 0", "Event 1", "Event 2", "Event 5", "Event 12"), titles.map { view.text(it) })
        assertEquals("Sunday ${day(0)} - x", view.text(R.id.event1_date))
        // The event dated today gets the Arabic today string.
        assertEquals(context.getString(R.string.today_ar), view.text(R.id.event1_days))
        assertEquals("Welcome back", view.text(R.id.backendMessage))
        // Only the current Hijri year is checked, so the assertion holds on any day.
        assertTrue(view.text(R.id.todayDate).endsWith(DateTimeFormatter.ofPattern("yyyy").format(HijrahDate.now())))
        // The successful reply is stored under response, and the cache test below depends on that.
        assertTrue(context.getSharedPreferences("sharedPref", Context.MODE_PRIVATE).getString("response", "")!!.contains("Event 12"))

        // A tap on the root view must start MainActivity.
        view.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedReplyRedrawsFromCache() {
        // Seeds the cache with a reply whose data object holds the Cached message and one event
        // three days ahead; commit writes it before the widget reads it.
        context.getSharedPreferences("sharedPref", Context.MODE_PRIVATE).edit().putString(
            "response",
            """{"message":"Successfully","data":{"message":"Cached","event":[{"title":"Cached event","event_day":"Monday",
               "event_date_en":"${day(3)}","event_date_ar":"y","event_date":"${day(3)} 09:00"}]}}"""
        ).commit()

        // Points the stub at a file that doesn't exist, so the request fails and the widget has to
        // use the cache.
        val view = EventsServer(File(folder.root, "missing.json")).use { it.placeWidget() }

        assertEquals("Cached event", view.text(R.id.event1_title))
        // Three days ahead shows the count on one line and the plural days string on the next.
        assertEquals("3\n" + context.getString(R.string.days_ar), view.text(R.id.event1_days))
        assertEquals("Cached", view.text(R.id.backendMessage))
        // The Hijri date line stays empty on the cache path.
        assertEquals("", view.text(R.id.todayDate))
    }

    @Test
    fun remainingDaysText() {
        val provider = DamanAppWidgetProvider()
        // Every date is at 10:00, so only the day offset changes between cases.
        fun textFor(days: Long) = provider.getRemainingDaysText("${day(days)} 10:00", context)

        // Offsets map as follows: -1 to done, 0 to today, 1 to tomorrow and 2 to the two-days
        // string.
        assertEquals(context.getString(R.string.done), textFor(-1))
        assertEquals(context.getString(R.string.today_ar), textFor(0))
        assertEquals(context.getString(R.string.tomorrow_ar), textFor(1))
        assertEquals(context.getString(R.string.two_days_ar), textFor(2))
        // 10 still takes the plural days string, and 11 switches to the singular day string with
        // the count.
        assertEquals("10\n" + context.getString(R.string.days_ar), textFor(10))
        assertEquals("11\n" + context.getString(R.string.day_ar), textFor(11))
    }
}
