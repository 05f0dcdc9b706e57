/*
 * Sends the framework's three-argument update callback to an abstract variant that also receives
 * the widget data store, so subclasses draw from those values without opening the store
 * themselves.
 */
package widgetcore

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences

/**
 * A widget provider whose updates come with the widget data written by the app.
 */
abstract class AppWidgetProviderBase : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        onUpdate(context, appWidgetManager, appWidgetIds, WidgetPreferences.getPrefs(context))
    }

    /**
     * Subclasses implement this instead of the framework's onUpdate; widgetData is the store
     * returned by WidgetPreferences.getPrefs.
     */
    abstract fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    )
}
