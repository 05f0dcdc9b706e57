/*
 * Renders the compact widget for one event, the first in data.events. It shows that event's title,
 * its Gregorian and Hijri dates, and the time left. All the work happens in attachClickIntent,
 * which reads currentEvent several times, so data.events must hold at least one event every time
 * it runs.
 */
package app.widget2

import android.app.PendingIntent
import android.content.Context
import android.widget.RemoteViews
import app.widget.DateFormatter
import app.widget.EventsEntryData
import app.widget.TextBitmapBuilder
import app.widget.TextSize
import com.obmelix.academic.R
import java.util.Date

class SmallWidget(
    override val data: EventsEntryData,
) : EventWidget {

    override val layoutId: Int
        get() = R.layout.events_widget_small

    override fun attachClickIntent(clickIntent: PendingIntent, views: RemoteViews, context: Context) {
        views.setOnClickPendingIntent(R.id.widget_container, clickIntent)

        // Falls back to an opaque grey when the event has no type colour.
        views.setInt(R.id.event_color, "setBackgroundColor", currentEvent.eventTypeColor ?: 0xFF9E9E9E.toInt())

        // Title and date colours are fixed here and do not follow the theme. The only dark-theme
        // change in this widget comes from bindTimeViews.
        views.setImageViewBitmap(
            R.id.event_name,
            TextBitmapBuilder(context, currentEvent.getLocalizedTitle(locale), data.lang)
                .setTextStyle(TextSize.Medium)
                .setTextColor(0xFF006650)
                .build()
        )

        // Both date lines fall back to the current time when eventDate is null, so they still
        // describe the same instant.
        views.setImageViewBitmap(
            R.id.gregorian_date,
            TextBitmapBuilder(
                context,
                DateFormatter.formatGregorianDate(locale, currentEvent.eventDate ?: Date(), includeMonthNumber = false),
                locale
            )
                .setTextStyle(TextSize.Medium)
                .setTextSize(14f)
                .setTextColor(0xFF475569)
                .build()
        )

        views.setImageViewBitmap(
            R.id.hijri_date,
            TextBitmapBuilder(
                context,
                DateFormatter.formatHijriDate(locale, currentEvent.eventDate ?: Date(), includeMonthNumber = false),
                locale
            )
                .setTextStyle(TextSize.Medium)
                .setTextSize(14f)
                .setTextColor(0xFF475569)
                .build()
        )

        // The small layout must contain the time ids that bindTimeViews fills, including
        // event_time_container.
        bindTimeViews(context, currentEvent, views)
    }
}
