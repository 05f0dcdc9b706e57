/*
 * Shared rendering for the event widgets. Theme and locale are both read from the entry data.
 * bindTimeViews turns an event's time left into a large value bitmap and, when it applies, a
 * smaller unit subtitle. getTimeValue picks the main text and whether a subtitle may follow, and
 * getTimeLabel picks the unit word. Both split at 3, because values 0 to 2 are written as words
 * that need no unit. Implementations supply data, layoutId and attachClickIntent, and call
 * bindTimeViews on RemoteViews that contain the time ids.
 */
package app.widget2

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import app.widget.DateFormatter
import app.widget.Event
import app.widget.EventsEntryData
import app.widget.TextBitmapBuilder
import app.widget.TextSize
import app.widget.TimeLeftData
import app.widget.TimeLeftUnit
import app.widget.WidgetLayout
import com.obmelix.academic.R

interface EventWidget : WidgetLayout {

    val data: EventsEntryData

    override val isDarkTheme: Boolean
        get() = data.darkMode

    override val locale: String
        get() = data.lang

    // Arabic counts above ten take the singular form
    fun usesSingularLabel(time: Int): Boolean {
        return locale == "ar" && time > 10
    }

    /**
     * Returns the text to draw and whether a unit subtitle may follow. Times 0, 1 and 2 give
     * translated words with false. Any other value, negatives included, becomes the bare number
     * with true, so 45 minutes gives ("45", true). started and today ignore time.
     */
    fun getTimeValue(timeLeftData: TimeLeftData): Pair<String, Boolean> {
        return when (timeLeftData.timeLeft) {
            TimeLeftUnit.minutes -> when {
                timeLeftData.time == 1 -> data.translations.minute to false
                timeLeftData.time == 2 -> data.translations.twoMinutes to false
                timeLeftData.time == 0 -> data.translations.now to false
                else -> timeLeftData.time.toString() to true
            }

            TimeLeftUnit.hours -> {
                when {
                    timeLeftData.time == 1 -> data.translations.hour to false
                    timeLeftData.time == 2 -> data.translations.twoHours to false
                    timeLeftData.time == 0 -> data.translations.now to false
                    else -> timeLeftData.time.toString() to true
                }
            }

            TimeLeftUnit.days -> {
                when {
                    timeLeftData.time == 1 -> data.translations.tomorrow to false
                    timeLeftData.time == 2 -> data.translations.afterTomorrow to false
                    timeLeftData.time == 0 -> data.translations.now to false
                    else -> timeLeftData.time.toString() to true
                }
            }

            TimeLeftUnit.started -> data.translations.continuous to false
            TimeLeftUnit.today -> data.translations.today to false
        }
    }

    fun getTimeLabel(timeLeftData: TimeLeftData): String? {
        // Values under 3 were already written as words by getTimeValue. A negative time therefore
        // shows only its number, because its label is null.
        if (timeLeftData.time < 3) {
            return null
        }
        // Example: locale "ar" with 15 hours gives hour, and 5 hours gives hours. Every other
        // locale always gets the plural.
        val usesSingularLabel = usesSingularLabel(timeLeftData.time)
        return when (timeLeftData.timeLeft) {
            TimeLeftUnit.minutes -> if (usesSingularLabel) data.translations.minute else data.translations.minutes
            TimeLeftUnit.hours -> if (usesSingularLabel) data.translations.hour else data.translations.hours
            TimeLeftUnit.days -> if (usesSingularLabel) data.translations.day else data.translations.days
            TimeLeftUnit.started -> null
            TimeLeftUnit.today -> null
        }
    }

    /**
     * first() throws on an empty list, so callers need at least one event.
     */
    val currentEvent: Event
        get() = data.events.first()

    fun bindTimeViews(context: Context, event: Event, views: RemoteViews) {
        val timeLeftData = DateFormatter.getTimeLeft(event)
        val timeValue = getTimeValue(timeLeftData)
        val (time, showSecondSection) = timeValue
        val timeLabel = getTimeLabel(timeLeftData)

        // Only the dark theme swaps the container background. In the light theme the layout's own
        // background stays.
        if (isDarkTheme) {
            views.setInt(
                R.id.event_time_container,
                "setBackgroundResource",
                R.drawable.event_time_background_dark
            )
        }

        views.setImageViewBitmap(
            R.id.time_value,
            TextBitmapBuilder(context, time, data.lang)
                .setTextStyle(TextSize.Medium)
                .setLineSpacing(-5f)
                .build()
        )

        // The flag says the value is a number. The label is also null for started, today and times
        // under 3, so both checks are needed.
        if (showSecondSection && timeLabel != null) {
            println("subtitle $timeValue")
            views.setImageViewBitmap(
                R.id.time_subtitle,
                TextBitmapBuilder(context, timeLabel, data.lang)
                    .setTextStyle(TextSize.Regular)
                    .setTextSize(12f)
                    .setLineSpacing(-5f)
                    .apply { if (!isDarkTheme) setTextColor(0xFF475569) }
                    .build()
            )
        } else {
            // Without this call the subtitle view keeps whatever visibility the layout gives it.
            views.setViewVisibility(R.id.time_subtitle, View.GONE)
        }
    }
}
