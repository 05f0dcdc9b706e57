/*
 * Handles a notification tap routed through HMS by passing the intent to the OneSignal open
 * processor and then closing at once. It does this on first creation and again whenever the
 * running activity receives a new intent.
 */
package com.onesignal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.onesignal.common.threading.suspendifyBlocking
import com.onesignal.notifications.internal.open.INotificationOpenedProcessorHMS

public class NotificationOpenedActivityHMS : Activity() {
    private fun processIntent() {
        processOpen(intent)
        // The activity shows no content of its own and finishes right after handling.
        finish()
    }

    private fun processOpen(intent: Intent) {
        // If SDK initialisation returns false, the open is dropped and the activity simply
        // finishes.
        if (!OneSignal.initWithContext(applicationContext)) return

        val notificationOpenedProcessorHMS = OneSignal.services.getService(INotificationOpenedProcessorHMS::class.java)
        // The suspend handler is run and waited for here, so finish() only follows once handling
        // has returned.
        suspendifyBlocking {
            notificationOpenedProcessorHMS.handleHMSNotificationOpenIntent(
                this@NotificationOpenedActivityHMS,
                intent
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.processIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // processIntent reads getIntent(), which onNewIntent leaves at the first intent
        setIntent(intent)
        this.processIntent()
    }
}
