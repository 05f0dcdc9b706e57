/*
 * Renders the medium events widget: rows of events fitted to the widget height, a header with
 * today's date, and sometimes a one-line preview of the first event that did not fit.
 * attachClickIntent builds the same height budget as the large widget and charges a flat 70 per
 * row. When the loop breaks with 22 or more left, it keeps the overflowing event. It then draws
 * the header and either fills or hides the preview. nextEventTitle supplies the preview prefix by
 * locale. createEventItem builds each row with bindTimeViews.
 */
package app.widget2

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import app.widget.DateFormatter
import app.widget.Event
import app.widget.EventsEntryData
import app.widget.TextBitmapBuilder
import app.widget.TextSize
import com.obmelix.academic.R
import java.util.Date

class MediumWidget(
    override val data: EventsEntryData,
    private val widgetId: Int,
) : EventWidget {

    override val layoutId: Int
        get() = R.layout.events_widget_medium

    override fun attachClickIntent(clickIntent: PendingIntent, views: RemoteViews, context: Context) {
        val options = AppWidgetManager.getInstance(context)?.getAppWidgetOptions(widgetId)
        // Max height in portrait and min height otherwise, or 0 when the options are missing.
        var minHeight = if (
            context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT ||
            context.resources.configuration.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        ) {
            // appWidgetMaxHeight
            options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) ?: 0
        } else {
            // appWidgetMinHeight
            options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: 0
        }

        // With missing options this gives -50. The first iteration then breaks, and -50 is under
        // 22, so no preview appears.
        minHeight = minHeight - 50
        views.setOnClickPendingIntent(R.id.widget_container, clickIntent)

        // Stays null when every event fits, when the list is empty, or when less than 22 is left.
        // In all three cases the preview container is hidden.
        var nextEvent: Event? = null
        println("events ${data.events.size}")
        views.removeAllViews(R.id.events_container)
        // Each row costs 70. minHeight is lowered only after a row is added, so at the break it
        // still holds the leftover space. Example: 240 minus 50 leaves 190. Two rows leave 50. The
        // row at index 2 would give -20, so the loop stops. Since 50 is at least 22, the preview
        // takes events[2], the first event without a row.
        for (index in 0 until data.events.size) {
            val event = data.events[index]
            val remainingHeight = minHeight - 70
            println("minHeight $remainingHeight")
            if (remainingHeight < 0) {
                // Enough room left for a one-line preview of the following event
                if (minHeight >= 22) {
                    nextEvent = event
                }
                break
            }
            views.addView(R.id.events_container, createEventItem(context, event))
            minHeight = remainingHeight
        }

        val todayDate = DateFormatter.formatTodayDate(locale, Date())

        if (isDarkTheme) {
            views.setInt(R.id.events_today_container, "setBackgroundResource", R.drawable.event_time_background_dark)
            views.setInt(R.id.today_date_calendar, "setColorFilter", Color.WHITE)
        }

        views.setImageViewBitmap(
            R.id.today_date,
            TextBitmapBuilder(context, todayDate, locale)
                .setTextStyle(TextSize.Regular)
                .setTextSize(14f)
                .build()
        )

        // nextEvent is a local var that no lambda captures, so Kotlin smart-casts it to non-null
        // inside this block.
        if (nextEvent != null) {
            println("minHeight show next event")
            // Preview texts use a fixed grey in both themes. Row texts turn grey only in the light
            // theme.
            views.setImageViewBitmap(
                R.id.next_event,
                TextBitmapBuilder(context, "$nextEventTitle:", locale)
                    .setTextStyle(TextSize.Regular)
                    .setTextSize(12f)
                    .setTextColor(0xFF475569)
                    .build()
            )

            views.setImageViewBitmap(
                R.id.next_event_name,
                TextBitmapBuilder(context, nextEvent.getLocalizedTitle(locale), locale)
                    .setTextStyle(TextSize.Medium)
                    .setTextSize(14f)
                    .setTextColor(0xFF475569)
                    .build()
            )

            // A null eventTypeColor falls back to the same opaque grey the rows use.
            views.setInt(
                R.id.next_event_color,
                "setBackgroundColor",
                nextEvent.eventTypeColor ?: 0xFF9E9E9E.toInt()
            )
        } else {
            views.setViewVisibility(R.id.next_event_container, View.GONE)
        }
    }

    /**
     * This label is built here per locale instead of coming from data.translations. Every locale
     * other than ar and fr gets the English text.
     */
    val nextEventTitle: String
        get() = when (locale) {
            "ar" -> "المناسبة القادمة"
            "fr" -> "Prochain événement"
            else -> "Next Event"
        }

    /**
     * Uses event_widget_item. Unlike the large row it sets no clock icon or time line, which
     * matches the single per-row cost used above.
     */
    private fun createEventItem(context: Context, event: Event): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.event_widget_item)

        // A null eventTypeColor falls back to an opaque grey, converted from a Long literal to a
        // signed Int.
        views.setInt(R.id.event_color, "setBackgroundColor", event.eventTypeColor ?: 0xFF9E9E9E.toInt())

        if (isDarkTheme) {
            views.setInt(R.id.event_item_container, "setBackgroundResource", R.drawable.event_item_background_dark)
            views.setInt(R.id.event_calendar_image, "setColorFilter", Color.WHITE)
        }

        // A null eventDate falls back to the current time. The grey colour is applied only in the
        // light theme.
        views.setImageViewBitmap(
            R.id.full_date,
            TextBitmapBuilder(
                context,
                DateFormatter.formatFullDate(locale, event.eventDate ?: Date(), includeMonthNumber = false),
                locale
            )
                .setTextStyle(TextSize.Medium)
                .setTextSize(14f)
                .apply { if (!isDarkTheme) setTextColor(0xFF475569) }
                .build()
        )

        views.setImageViewBitmap(
            R.id.event_name,
            TextBitmapBuilder(context, event.getLocalizedTitle(locale), data.lang)
                .setTextStyle(TextSize.Medium)
                .setTextSize(16f)
                .build()
        )

        // The row layout must contain time_value, time_subtitle and event_time_container for this
        // call.
        bindTimeViews(context, event, views)

        return views
    }
}
