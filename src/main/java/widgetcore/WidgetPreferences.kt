/*
 * Opens the private HomeWidgetPreferences store, the single name through which every widget reads
 * its data.
 */
package widgetcore

import android.content.Context
import android.content.SharedPreferences

/**
 * The store that the app's Dart side writes the widget data into.
 */
object WidgetPreferences {
    fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
}
