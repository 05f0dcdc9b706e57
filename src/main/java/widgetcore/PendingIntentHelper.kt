/*
 * Builds the PendingIntent that a widget tap uses to launch an activity.
 */
package widgetcore

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Request code 0 and an intent that differs only by class make repeated calls for one activity
 * match, so FLAG_UPDATE_CURRENT reuses a single PendingIntent.
 */
object PendingIntentHelper {
    /**
     * An immutable PendingIntent that opens the given activity.
     */
    fun getActivity(context: Context, activityClass: Class<out Activity>): PendingIntent =
        PendingIntent.getActivity(
            context,
            0,
            Intent(context, activityClass),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}
