/*
 * Tests EventsWidget in Robolectric. Each test commits events, language, dark mode and
 * translations as strings into the widget preferences, places a widget with the shadow
 * AppWidgetManager, and gives it a size, which triggers a redraw whose layout depends on that
 * size. The cases cover layout thresholds, row counts per layout, right-to-left Arabic, the
 * placeholder when nothing is upcoming, the refresh alarm's lifecycle, taps, and how
 * buildWidgetState filters and parses the stored data. Native graphics mode draws text into real
 * bitmaps, so bitmaps can be compared pixel by pixel.
 */
package com.obmelix.academic

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.widget.TextBitmapBuilder
import app.widget.TextSize
import app.widget2.LargeWidget
import app.widget2.MediumWidget
import app.widget2.SmallWidget
import app.widget2.WidgetFactory
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import widgetcore.WidgetPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventsWidgetTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(context)
    private val host = shadowOf(manager)
    /**
     * A getter, so each read sees the alarms that are scheduled at that moment.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
    /**
     * toInt keeps the ARGB bits as a negative Int, the form eventTypeColor takes in the JSON.
     */
    private val blue = 0xFF1565C0.toInt()

    /**
     * Formats a time hoursFromNow ahead in local time, with US digits, as the eventDate string.
     */
    private fun at(hoursFromNow: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() + hoursFromNow * 3_600_000))

    /**
     * Builds one event object whose English and Arabic titles both carry the id; eventEndDate is
     * always null here.
     */
    private fun event(id: Int, hoursFromNow: Long, mine: Boolean = false, color: Int = blue) =
        """{"eventId":"$id","eventTitleEN":"Event $id","eventTitleAR":"مناسبة $id","eventDate":"${at(hoursFromNow)}",
           "eventEndDate":null,"eventTypeColor":$color,"isMyEvent":$mine}"""

    /**
     * commit writes synchronously, so the widget reads the new values at once, and a null
     * translations value removes the key.
     */
    private fun store(vararg events: String, lang: String = "en", dark: Boolean = false, translations: String? = null) {
        WidgetPreferences.getPrefs(context).edit()
            .putString("lang", lang)
            .putString("events", events.joinToString(",", "[", "]"))
            .putBoolean("darkMode", dark)
            .putString("translations", translations)
            .commit()
    }

    /**
     * Only minimum width and maximum height are set, and the size cases below vary exactly these
     * two.
     */
    private fun options(width: Int, height: Int) = Bundle().apply {
        putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width)
        putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height)
    }

    /** The home screen places the widget, then gives it its size. */
    private fun place(width: Int, height: Int): Int {
        val id = host.createWidget(EventsWidget::class.java, R.layout.events_widget_initial)
        // Setting the options is what makes the widget draw the layout for this size.
        manager.updateAppWidgetOptions(id, options(width, height))
        return id
    }

    /**
     * Counts the rows added to the event list container.
     */
    private fun View.rows() = requireViewById<LinearLayout>(R.id.events_container).childCount

    @Test
    fun upcomingEventsShownInMediumLayout() {
        // Five events between 5 and 120 hours ahead, in dark mode.
        store(event(1, 5), event(2, 30), event(3, 60), event(4, 90), event(5, 120), dark = true)
        val view = host.getViewFor(place(900, 300))

        // The medium layout holds three rows and shows the next-event preview.
        assertEquals(3, view.rows())
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.next_event_container).visibility)
        // The colour strip carries the stored eventTypeColor.
        assertEquals(blue, (view.requireViewById<View>(R.id.event_color).background as ColorDrawable).color)
        // Titles are drawn as bitmaps, so the check is that a non-empty bitmap was drawn.
        assertTrue((view.requireViewById<ImageView>(R.id.event_name).drawable as BitmapDrawable).bitmap.width > 0)
        // Dark mode paints the root with the grey900 colour.
        assertEquals(context.getColor(R.color.grey900), (view.background as ColorDrawable).color)
        assertEquals(View.LAYOUT_DIRECTION_LTR, view.layoutDirection)
    }

    @Test
    fun arabicLaysOutRightToLeft() {
        store(event(1, 5), lang = "ar")
        // Arabic lays out right to left even at the small size.
        assertEquals(View.LAYOUT_DIRECTION_RTL, host.getViewFor(place(200, 200)).layoutDirection)
    }

    @Test
    fun noUpcomingEventShowsPlaceholderText() {
        // The only event is five hours past, so nothing is upcoming, and French selects the
        // placeholder text.
        store(event(1, -5), lang = "fr")
        val message = host.getViewFor(place(900, 300)).requireViewById<ImageView>(R.id.widget_message)

        // The expected image is built the same way, with Medium style and French; sameAs compares
        // pixels, so text, font and size must all match.
        val expected = TextBitmapBuilder(context, "Aucun événement à venir", "fr").setTextStyle(TextSize.Medium).build()
        assertTrue((message.drawable as BitmapDrawable).bitmap.sameAs(expected))
    }

    @Test
    fun resizeRedrawsWithLayoutForNewSize() {
        store(event(1, 5), event(2, 30))
        val id = place(200, 200)
        // 200×200 gives the small layout, recognised by its Gregorian date view.
        assertTrue(host.getViewFor(id).findViewById<View>(R.id.gregorian_date) != null)

        // A resize redraws at once: 900×300 gives medium, with the preview.
        manager.updateAppWidgetOptions(id, options(900, 300))
        assertTrue(host.getViewFor(id).findViewById<View>(R.id.next_event_container) != null)

        // 900×900 gives large, where both events become rows and the preview view is absent from
        // the layout.
        manager.updateAppWidgetOptions(id, options(900, 900))
        val large = host.getViewFor(id)
        assertEquals(2, large.rows())
        assertNull(large.findViewById<View>(R.id.next_event_container))
    }

    @Test
    fun scheduledRefreshRedrawsEveryPlacedWidget() {
        store(event(1, 5))
        // Both widgets are drawn in English, then the store switches to Arabic without any redraw.
        val ids = listOf(place(200, 200), place(900, 300))
        store(event(1, 5), lang = "ar")

        // single() asserts that one alarm serves both widgets; sending its PendingIntent starts
        // the refresh.
        alarms.single().operation!!.send()
        // Idling delivers the refresh broadcast and lets it be handled.
        shadowOf(Looper.getMainLooper()).idle()

        // Both sizes now read right to left, so the refresh reached every placed id.
        ids.forEach { assertEquals(View.LAYOUT_DIRECTION_RTL, host.getViewFor(it).layoutDirection) }
    }

    @Test
    fun lastWidgetRemovedCancelsRefreshAlarm() {
        store(event(1, 30))
        // Building the state on its own schedules the refresh alarm.
        EventsWidget().buildWidgetState(context, WidgetPreferences.getPrefs(context))
        assertEquals(1, alarms.size)

        // This broadcast arrives when the last instance is removed, and the widget cancels its
        // alarm in response.
        EventsWidget().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))

        assertEquals(0, alarms.size)
    }

    @Test
    fun tapOpensTheApp() {
        // Runs once with one event and once with none, so both the list and the empty layouts must
        // open MainActivity.
        for (events in listOf(arrayOf(event(1, 5)), arrayOf())) {
            store(*events)
            host.getViewFor(place(200, 200)).performClick()
            // nextStartedActivity takes the recorded start off the list, so the second pass checks
            // its own tap.
            assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun stateDropsPastAndDatelessEventsAndReadsColourZeroAsNone() {
        // A past event, one with a null eventDate and no titles, and a future one with colour 0.
        store(event(1, -2), """{"eventId":"2","eventDate":null,"isMyEvent":false}""", event(3, 4, color = 0))
        val state = EventsWidget().buildWidgetState(context, WidgetPreferences.getPrefs(context))

        // Only the future event with a date survives.
        assertEquals(listOf("3"), state.events.map { it.eventId })
        // A stored colour of 0 is read as no colour, so the field is null.
        assertNull(state.events[0].eventTypeColor)
    }

    @Test(expected = JSONException::class)
    fun partialTranslationsAreRejected() {
        // A translations object with only two keys makes buildWidgetState throw JSONException.
        store(event(1, 5), translations = """{"minute":"min","hour":"h"}""")
        EventsWidget().buildWidgetState(context, WidgetPreferences.getPrefs(context))
    }

    @Test
    fun sizeThresholdsChooseLayout() {
        store(event(1, 5))
        // Placed at 0×0, so the option updates below are all that set the size.
        val id = place(0, 0)
        val state = EventsWidget().buildWidgetState(context, WidgetPreferences.getPrefs(context))
        fun layoutAt(width: Int, height: Int): Any {
            manager.updateAppWidgetOptions(id, options(width, height))
            // selectLayout reads this id's options back from the manager.
            return WidgetFactory(state).selectLayout(context, manager, id)
        }

        // Width must exceed 810 for anything but small; above that, a height over 880 gives large
        // and up to 880 gives medium, while 700 wide stays small even at 2000 tall.
        assertTrue(layoutAt(810, 300) is SmallWidget)
        assertTrue(layoutAt(811, 880) is MediumWidget)
        assertTrue(layoutAt(811, 881) is LargeWidget)
        assertTrue(layoutAt(700, 2000) is SmallWidget)
    }

    @Test
    fun rowBudgets() {
        // medium: 300 - 50 leaves room for three rows of 70, and the preview takes the fourth event
        store(event(1, 5), event(2, 30), event(3, 60), event(4, 90))
        val medium = host.getViewFor(place(900, 300))
        assertEquals(3, medium.rows())
        assertEquals(View.VISIBLE, medium.requireViewById<View>(R.id.next_event_container).visibility)

        // large: 930 - 50 leaves 880; a personal row (95, with its time row) and nine others (80) fit
        store(event(0, 5, mine = true), *Array(10) { event(it + 1, 30L + it) })
        // Eleven events are stored: 95 plus 9×80 is 815 of the 880, leaving 65, too little for an
        // eleventh row of 80.
        val large = host.getViewFor(place(900, 930))
        assertEquals(10, large.rows())
        val rows = large.requireViewById<LinearLayout>(R.id.events_container)
        // Only the user's own event, sorted first as the nearest, shows its time row.
        assertEquals(View.VISIBLE, rows.getChildAt(0).requireViewById<View>(R.id.event_date_time_container).visibility)
        assertEquals(View.GONE, rows.getChildAt(1).requireViewById<View>(R.id.event_date_time_container).visibility)
    }
}
