package com.obmelix.academic

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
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
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    private fun at(hoursFromNow: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() + hoursFromNow * 3_600_000))

    private fun event(id: Int, hoursFromNow: Long, mine: Boolean = false) =
        """{"eventId":"$id","eventTitleEN":"Event $id","eventTitleAR":"مناسبة $id","eventDate":"${at(hoursFromNow)}",
           "eventEndDate":null,"eventTypeColor":${0xFF1565C0.toInt()},"isMyEvent":$mine}"""

    private fun store(vararg events: String, lang: String = "en", dark: Boolean = false) {
        WidgetPreferences.getPrefs(context).edit()
            .putString("lang", lang)
            .putString("events", events.joinToString(",", "[", "]"))
            .putBoolean("darkMode", dark)
            .commit()
    }

    @Test
    fun lastWidgetRemovedCancelsRefreshAlarm() {
        store(event(1, 30))
        EventsWidget().buildWidgetState(context, WidgetPreferences.getPrefs(context))
        assertEquals(1, alarms.size)

        EventsWidget().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))

        assertEquals(0, alarms.size)
    }
}
