/*
 * Renders the large events widget: a click target, a header with today's date, and a vertical list
 * of event rows fitted to the widget's reported height. attachClickIntent reads the widget options
 * and takes a fixed 50 off the height. It then appends rows from createEventItem until the next
 * row would go past the budget. Each row uses bindTimeViews from EventWidget. Events flagged
 * isMyEvent also get a clock time line.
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

class LargeWidget(
    override val data: EventsEntryData,
    private val widgetId: Int,
) : EventWidget {

    override val layoutId: Int
        get() = R.layout.events_widget_large

    override fun attachClickIntent(clickIntent: PendingIntent, views: RemoteViews, context: Context) {
        val options = AppWidgetManager.getInstance(context)?.getAppWidgetOptions(widgetId)
        // Height budget: max height in portrait or reverse portrait, and min height otherwise.
        // Missing options give 0, so no rows are added.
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

        // Example: a reported height of 400 leaves 350 for rows. With missing options this gives
        // -50, so the first event already fails the check and no rows appear.
        minHeight = minHeight - 50
        views.setOnClickPendingIntent(R.id.widget_container, clickIntent)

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

        // Clears the container first, so the only rows shown are the ones added in this pass.
        views.removeAllViews(R.id.events_container)
        for (event in data.events) {
            // The cost is subtracted before the check, so a row is added only if it fits
            // completely. isMyEvent rows cost more because createEventItem adds a time line to
            // them. Example: starting at 350 with isMyEvent events, the budget goes to 255, 160
            // and 65 as three rows are added. A fourth row would give -30, so the loop stops.
            minHeight -= if (event.isMyEvent) 95 else 80
            println("minHeight $minHeight")
            if (minHeight < 0) break
            views.addView(R.id.events_container, createEventItem(context, event))
        }
    }

    /**
     * Builds one row from event_large_widget_item. Every text is drawn as a bitmap by
     * TextBitmapBuilder. A null eventDate falls back to the current time.
     */
    fun createEventItem(context: Context, event: Event): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.event_large_widget_item)

        // A null eventTypeColor falls back to an opaque grey. toInt turns that Long literal into
        // the signed Int that setBackgroundColor takes.
        views.setInt(R.id.event_color, "setBackgroundColor", event.eventTypeColor ?: 0xFF9E9E9E.toInt())

        if (isDarkTheme) {
            views.setInt(R.id.event_item_container, "setBackgroundResource", R.drawable.event_item_background_dark)
            views.setInt(R.id.event_calendar_image, "setColorFilter", Color.WHITE)
            views.setInt(R.id.event_clock_image, "setColorFilter", Color.WHITE)
        }

        // The title passes data.lang while the other texts pass locale. Both are the same value,
        // because locale reads data.lang.
        views.setImageViewBitmap(
            R.id.event_name,
            TextBitmapBuilder(context, event.getLocalizedTitle(locale), data.lang)
                .setTextStyle(TextSize.Medium)
                .setTextSize(16f)
                .build()
        )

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

        // Fills time_value, time_subtitle and event_time_container, so the row layout must contain
        // those ids.
        bindTimeViews(context, event, views)

        // Only isMyEvent rows show the clock time. All other rows hide the whole container.
        if (event.isMyEvent) {
            views.setImageViewBitmap(
                R.id.event_date_time,
                TextBitmapBuilder(
                    context,
                    DateFormatter.formatTime(locale, event.eventDate ?: Date()),
                    locale
                )
                    .setTextStyle(TextSize.Medium)
                    .setTextSize(14f)
                    .apply { if (!isDarkTheme) setTextColor(0xFF475569) }
                    .build()
            )
        } else {
            views.setViewVisibility(R.id.event_date_time_container, View.GONE)
        }

        return views
    }
}
