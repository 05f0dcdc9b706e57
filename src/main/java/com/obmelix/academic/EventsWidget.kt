/*
 * Turns the event list and translation strings stored as JSON in shared preferences into an
 * EventsEntryData, then has WidgetUpdater draw it on each placed widget. buildWidgetState is the
 * one path used by onUpdate, onAppWidgetOptionsChanged and the auto-update broadcast in onReceive.
 * As a side effect it passes the first kept event's date to WidgetAlarmScheduler.scheduleUpdate.
 * onDisabled cancels that schedule once no instances of this provider remain, and both calls use
 * EVENT_ID to name it.
 */
package com.obmelix.academic

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import app.widget.Event
import app.widget.EventsEntryData
import app.widget.Translations
import app.widget.WidgetAlarmScheduler
import widgetcore.AppWidgetProviderBase
import widgetcore.WidgetPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class EventsWidget : AppWidgetProviderBase() {

    /**
     * The state is built once and shared by every id in the batch, so all instances show the same
     * events.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        val data = buildWidgetState(context, widgetData)
        appWidgetIds.forEach { appWidgetId ->
            WidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId, data)
        }
    }

    /**
     * Starts from English defaults, swaps in stored translations when present, and keeps only
     * events whose start lies after the current time. Kept events stay in stored array order. A
     * missing required key throws JSONException, and a date that fails the pattern throws
     * ParseException, so nothing is returned in those cases.
     */
    fun buildWidgetState(
        context: Context,
        widgetData: SharedPreferences
    ): EventsEntryData {
        // These defaults are used only when no "translations" entry is stored. It is a var because
        // the stored set replaces it.
        var translations = Translations(
            "minute", "2 minutes", "Hour", "2 hours",
            "tomorrow", "TDAT", "Continuous", "Today", "Now",
            "minutes", "hours", "day", "days"
        )
        val events = ArrayList<Event>()
        // The pattern has no zone, so stored times are read in the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        
        // The elvis fallback also covers a key stored with a null value.
        val lang: String = widgetData.getString("lang", "en") ?: "en"
        // The "[]" default lets JSONArray below parse to an empty array when no events were ever
        // saved.
        val eventsString = widgetData.getString("events", "[]")
        val translationsString = widgetData.getString("translations", null)
        val isDarkMode = widgetData.getBoolean("darkMode", false)

        val jsonArray = JSONArray(eventsString)
        if (translationsString != null) {
             // All thirteen keys are required, because getString throws if any one is absent. Note
             // that the key for the today label is "Today", capitalised, unlike the rest.
             val jsonObject = JSONObject(translationsString)
             
             val minute = jsonObject.getString("minute")
             val twoMinutes = jsonObject.getString("twoMinutes")
             val hour = jsonObject.getString("hour")
             val twoHours = jsonObject.getString("twoHours")
             val tomorrow = jsonObject.getString("tomorrow")
             val afterTomorrow = jsonObject.getString("afterTomorrow")
             val continuousString = jsonObject.getString("continuous")
             val todayString = jsonObject.getString("Today")
             val nowString = jsonObject.getString("now")
             val minutesString = jsonObject.getString("minutes")
             val hoursString = jsonObject.getString("hours")
             val dayString = jsonObject.getString("day")
             val daysString = jsonObject.getString("days")

             translations = Translations(
                 minute, 
                 twoMinutes, 
                 hour, 
                 twoHours, 
                 tomorrow, 
                 afterTomorrow, 
                 continuousString, 
                 todayString, 
                 nowString,
                 minutesString,
                 hoursString,
                 dayString,
                 daysString
             )
        }

        // The loop is skipped only for the exact string "[]". Any other empty form still parses
        // and loops zero times.
        if (eventsString != "[]") {
                val length = jsonArray.length()
                for (index in 0 until length) {
                    val jsonObject = jsonArray.getJSONObject(index)
                    val dateString = jsonObject.optString("eventDate")
                    val endDateString = jsonObject.optString("eventEndDate")
                    // optInt gives 0 for a missing key, and 0 later becomes null, so an absent
                    // colour and a colour of 0 are treated the same.
                    val eventTypeColor = jsonObject.optInt("eventTypeColor")
                    // The isNull check catches an explicit JSON null. The isEmpty check catches a
                    // missing key, for which optString returns an empty string.
                    val eventDate = when {
                        jsonObject.isNull("eventDate") || dateString.isEmpty() -> null
                        else -> format.parse(dateString)
                    }

                    // Events without a date or already past are skipped
                    if (eventDate != null && eventDate.after(Date())) {
                        // These reads happen only for future events, and getString and getBoolean
                        // throw if eventId, either title or isMyEvent is absent.
                        val eventId = jsonObject.getString("eventId")
                        val eventTitleEN = jsonObject.getString("eventTitleEN")
                        val eventTitleAR = jsonObject.getString("eventTitleAR")
                        // The end date is optional under the same null or empty rules. It is never
                        // compared with now, so an event is kept or dropped by its start alone.
                        val eventEndDate = when {
                            jsonObject.isNull("eventEndDate") || endDateString.isEmpty() -> null
                            else -> format.parse(endDateString)
                        }

                        // No sorting happens here. The scheduling step below therefore uses the
                        // first future event in array order, which is the earliest only if the
                        // stored array is already ordered.
                        events.add(
                        Event(
                            eventId,
                            eventTitleEN,
                            eventTitleAR,
                            eventDate,
                            eventEndDate,
                            if (eventTypeColor == 0) null else eventTypeColor, 
                            jsonObject.getBoolean("isMyEvent")
                        ))
                    }
                }
            }

        // Example: with three stored events where the first has passed and the second starts at T,
        // events[0] is the second and scheduleUpdate receives T. With no future events, nothing is
        // scheduled here.
        if (events.isNotEmpty() && events[0].eventDate != null) {
            WidgetAlarmScheduler(context).scheduleUpdate(events[0].eventDate!!, EventsWidget::class.java, EVENT_ID)
        }

        // An empty events list is still returned, and WidgetUpdater then shows its "no upcoming
        // events" layout.
        return EventsEntryData(events, lang, translations, isDarkMode)
    }

    /**
     * This override receives no widgetData, so the prefs are fetched directly, and only the
     * resized instance is redrawn before the base class runs.
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle?) {
        val prefs = WidgetPreferences.getPrefs(context)
        val data = buildWidgetState(context, prefs)
        WidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId, data)
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onDisabled(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // The schedule is cancelled only when the manager reports no remaining ids for this
        // provider.
        appWidgetManager.getAppWidgetIds(ComponentName(context.packageName, EventsWidget::class.java.name)).also {
            if (it.isEmpty()) {
                WidgetAlarmScheduler(context.applicationContext).cancelUpdate(EventsWidget::class.java, EVENT_ID)
            }
        }
    }

    companion object {
        /**
         * The same value must be used for scheduling and cancelling so that both refer to one
         * update.
         */
        const val EVENT_ID = -1291329255
    }

    /**
     * super runs first so the base class still handles standard actions. The substring match
     * accepts any action that contains the marker.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val action = intent.action
        if (action?.contains("ACTION_AUTO_UPDATE_WIDGET") == true) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // The ids are looked up here because this broadcast carries none, and every instance
            // is refreshed.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, EventsWidget::class.java))
            val prefs = WidgetPreferences.getPrefs(context)
            val data = buildWidgetState(context, prefs)
            appWidgetIds.forEach { appWidgetId ->
                WidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId, data)
            }
        }
    }
}
