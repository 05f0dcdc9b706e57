/*
 * Builds the RemoteViews for a home-screen widget from an implementer's layout id, dark-theme flag
 * and locale. createViews inflates the layout and sets its layout direction through
 * applyBaseStyle. It then paints the container background and writes the default text color to
 * TextBitmapBuilder. Last, it passes a PendingIntent that opens MainActivity to the implementer's
 * attachClickIntent.
 */
package app.widget

import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import com.obmelix.academic.MainActivity
import com.obmelix.academic.R
import widgetcore.PendingIntentHelper

interface WidgetLayout {
    val layoutId: Int
    val isDarkTheme: Boolean
    val locale: String

    fun createViews(context: Context): RemoteViews {
        val views = RemoteViews(context.packageName, layoutId)
        val pendingIntent = PendingIntentHelper.getActivity(context, MainActivity::class.java)
        applyBaseStyle(views)
        val containerBackground = if (isDarkTheme)
            context.resources.getColor(R.color.grey900)
        else
            Color.WHITE
        views.setInt(R.id.widget_container, "setBackgroundColor", containerBackground)
        val defaultTextColor = if (isDarkTheme)
            Color.WHITE
        else
            0xFF0F172A.toInt()
        // This is a shared property on TextBitmapBuilder, not part of these views, so the most
        // recent createViews call sets it for every later reader.
        TextBitmapBuilder.defaultTextColor = defaultTextColor
        attachClickIntent(pendingIntent, views, context)
        return views
    }

    /**
     * Implementers choose which views receive the intent; createViews calls this last, after all
     * styling.
     */
    fun attachClickIntent(clickIntent: PendingIntent, views: RemoteViews, context: Context)

    // Right-to-left for Arabic, left-to-right otherwise
    fun applyBaseStyle(views: RemoteViews) {
        // This is an exact match on "ar", so a regional tag such as "ar-EG" gets left-to-right.
        views.setInt(
            R.id.widget_container,
            "setLayoutDirection",
            if (locale == "ar") View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        )
    }
}
