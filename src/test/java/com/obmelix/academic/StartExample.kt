/*
 * Runs four scenarios in a fixed order inside one test, printing what each host callback receives
 * and saving widget renders as PNG files. Deep links go through MainActivity's channels, the
 * events widget is drawn in three sizes for English in light mode and Arabic in dark mode, the
 * Daman widget is fed by the events stub, and a notification open runs through the HMS activity.
 * All scenarios share one Robolectric application and its widget manager.
 */
package com.obmelix.academic

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.onesignal.NotificationOpenedActivityHMS
import com.onesignal.OneSignal
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import widgetcore.WidgetPreferences
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Starts the app as Android would and plays only the host's part: the Dart side of MainActivity,
 * the home screen that places the widgets, and a notification open. Run with
 * `mvn -B test -Dtest=StartExample`; pictures go to target/example/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    private val context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    /**
     * Created when the class is built, so every save can write without creating the folder first.
     */
    private val out = File("target/example").apply { mkdirs() }

    @Test
    fun start() {
        deepLinks()
        eventsWidgets()
        damanWidget()
        notificationOpened()
    }

    private fun deepLinks() {
        val launch = Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.saudiapps.app/events/42"))
        // The activity is resumed with the launch link as its intent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val dart = controller.get().flutterEngine!!.dartExecutor
        // The reply prints the launch link as the initial link.
        dart.invokeMethod("deeplink.saudiapps.app/channel", "initialLink", null) { println("Dart: initialLink = $it") }
        dart.listen("deeplink.saudiapps.app/events", null) { println("Dart: link event = $it") }
        // This second link arrives as a new intent and goes to the listener registered above.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.saudiapps.app/calendar?day=2027-01-10")))
    }

    private fun eventsWidgets() {
        // The same layout the widget tests use for eventDate, in local time with US digits.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // The L suffix makes the product a Long: 30 days is 720 hours, and 720×3,600,000 =
        // 2,592,000,000, which exceeds Int.MAX_VALUE.
        fun event(id: Int, en: String, ar: String, hours: Int, color: Long, mine: Boolean = false) =
            """{"eventId":"$id","eventTitleEN":"$en","eventTitleAR":"$ar","eventDate":"${format.format(Date(System.currentTimeMillis() + hours * 3_600_000L))}",
               "eventEndDate":null,"eventTypeColor":${color.toInt()},"isMyEvent":$mine}"""
        // Four events from 5 hours to 30 days ahead; only the first one is the user's own.
        val events = listOf(
            event(1, "Study group", "مجموعة دراسة", 5, 0xFF1565C0, mine = true),
            event(2, "Midterm exams", "اختبارات منتصف الفصل", 50, 0xFFE65100),
            event(3, "National Day holiday", "إجازة اليوم الوطني", 24 * 6, 0xFF2E7D32),
            event(4, "Final exams", "الاختبارات النهائية", 24 * 30, 0xFF6A1B9A),
        )
        // A full set of thirteen Arabic strings, stored only for the Arabic pass; the English pass
        // stores null, which removes the key.
        val arabic = """{"minute":"دقيقة","twoMinutes":"دقيقتان","hour":"ساعة","twoHours":"ساعتان","tomorrow":"غداً",
            "afterTomorrow":"بعد غد","continuous":"مستمر","Today":"اليوم","now":"الآن","minutes":"دقائق","hours":"ساعات",
            "day":"يوم","days":"أيام"}"""
        // Two passes: English in light mode and Arabic in dark mode.
        for ((lang, dark) in listOf("en" to false, "ar" to true)) {
            WidgetPreferences.getPrefs(context).edit()
                .putString("lang", lang).putBoolean("darkMode", dark).putString("translations", arabic.takeIf { lang == "ar" })
                .putString("events", events.joinToString(",", "[", "]")).commit()
            for ((name, size) in listOf("small" to (200 to 200), "medium" to (900 to 300), "large" to (900 to 900))) {
                // Each size places a new widget, so the widgets from earlier iterations stay
                // placed.
                val id = widgets.createWidget(EventsWidget::class.java, R.layout.events_widget_initial)
                // the host tells the widget its size: onAppWidgetOptionsChanged redraws it
                AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, Bundle().apply {
                    putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, size.first)
                    putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, size.second)
                })
                // The image is drawn at the same size the widget was given.
                save(widgets.getViewFor(id), size.first, size.second, "events-$name-$lang.png")
            }
        }
    }

    private fun damanWidget() {
        // Uses the stub's own sample file, and use stops the server before the picture is saved.
        val view = EventsServer(File("stubs/events-server/events.json")).use { it.placeWidget() }
        save(view, 400, 500, "daman.png")
    }

    private fun notificationOpened() {
        // The SDK has to be initialised first, or the activity drops the open, as the HMS test
        // shows.
        OneSignal.initWithContext(context, "00000000-0000-0000-0000-000000000000")
        OneSignal.Notifications.addClickListener(object : INotificationClickListener {
            override fun onClick(event: INotificationClickEvent) = println("OneSignal: opened notification ${event.notification.notificationId}")
        })
        // The i field of the custom JSON extra is the notification id that the listener prints.
        val open = Intent().putExtra("custom", """{"i":"hms-notification-1"}""")
        val controller = Robolectric.buildActivity(NotificationOpenedActivityHMS::class.java, open).create()
        Thread.sleep(500) // the SDK calls its click listeners from its own threads
        // Idling then runs any work the SDK posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        // The activity finishes itself once it has passed the open on.
        println("NotificationOpenedActivityHMS finished: ${controller.get().isFinishing}")
    }

    private fun save(view: View, width: Int, height: Int, name: String) {
        // An exact measure at the given size, then layout, gives the view bounds; without these
        // steps it would draw nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The quality argument is ignored for PNG, which is lossless.
        File(out, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/example/$name")
    }
}
