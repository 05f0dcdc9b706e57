package app.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar
import java.util.Date

public class WidgetAlarmScheduler(private val context: Context) {

    public fun scheduleUpdate(date: Date, receiverClass: Class<*>, requestCode: Int) {
        // Create a Calendar instance and set it to the given date
        val calendar = Calendar.getInstance()
        calendar.time = date

        // Create an Intent to trigger the widget update
        val intent = Intent(context, receiverClass)
        intent.action = "ACTION_AUTO_UPDATE_WIDGET"
        // Request code plus intent identify the PendingIntent, so rescheduling with the same code
        // replaces the earlier alarm instead of adding one.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Set the alarm to trigger at the specified date and time
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC uses wall-clock time and does not wake the device; an alarm due during sleep fires
        // at next wake.
        alarmManager.set(AlarmManager.RTC, calendar.timeInMillis, pendingIntent)
    }

    public fun cancelUpdate(receiverClass: Class<*>, requestCode: Int) {
        // Create the same Intent that scheduleUpdate set: receiver and widget update action
        val intent = Intent(context, receiverClass)
        intent.action = "ACTION_AUTO_UPDATE_WIDGET"
        // Create a PendingIntent for that action and request code
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Cancel the alarm
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancel only matches an alarm whose PendingIntent has the same request code and an equal
        // intent.
        alarmManager.cancel(pendingIntent)
    }
}
