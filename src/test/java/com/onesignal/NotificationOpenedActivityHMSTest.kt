/*
 * Checks that the HMS notification-open activity passes each open to OneSignal's click listeners
 * and finishes itself, and that an open arriving before the SDK is initialised is dropped.
 * Listener calls come from SDK threads, so the test polls with a deadline while idling the main
 * looper.
 */
package com.onesignal

import android.content.Intent
import android.os.Looper
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationOpenedActivityHMSTest {
    /**
     * The i field of the custom extra becomes the notification id that listeners see.
     */
    private fun open(id: String) = Intent().putExtra("custom", """{"i":"$id"}""")

    @Test
    fun opensReachOneSignalThenActivityFinishes() {
        // no app id stored yet: the SDK can't initialise, the open is dropped
        assertTrue(Robolectric.buildActivity(NotificationOpenedActivityHMS::class.java, open("dropped")).create().get().isFinishing)

        // the app's Dart side initialises OneSignal with its app id
        val context = RuntimeEnvironment.getApplication()
        OneSignal.initWithContext(context, "00000000-0000-0000-0000-000000000001")
        val opened = mutableListOf<String?>()
        OneSignal.Notifications.addClickListener(object : INotificationClickListener {
            override fun onClick(event: INotificationClickEvent) {
                opened += event.notification.notificationId
            }
        })

        // create alone is enough: the activity hands the open over and finishes during create.
        val controller = Robolectric.buildActivity(NotificationOpenedActivityHMS::class.java, open("first")).create()
        assertTrue(controller.get().isFinishing)
        awaitOpened(opened, 1)
        // A second open delivered to the same activity instance also reaches the listeners.
        controller.newIntent(open("second"))
        awaitOpened(opened, 2)

        // dropped never appears, because it arrived before initialisation and before any listener
        // existed.
        assertEquals(listOf("first", "second"), opened)
    }

    /** The SDK calls its click listeners from its own threads. */
    private fun awaitOpened(opened: List<String?>, count: Int) {
        // Waits at most 5 s and returns quietly on timeout, so a shortfall is reported by the
        // final equality check.
        val deadline = System.currentTimeMillis() + 5_000
        while (opened.size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
