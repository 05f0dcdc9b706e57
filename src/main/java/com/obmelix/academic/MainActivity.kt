/*
 * Hands app links to Flutter over two channels. The link that launched the activity is kept and
 * returned on request through a method channel. Links from later VIEW intents are pushed as stream
 * events while Dart listens. onListen stores a receiver wrapping the event sink, and onNewIntent
 * calls it directly rather than through system registration. A link that arrives before Dart
 * listens, or after it cancels, finds no receiver and is not delivered.
 */
package com.obmelix.academic

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    /**
     * Set only in onCreate and never updated by later intents, so it always reflects the launch.
     */
    private var initialLink: String? = null
    /**
     * Non-null only between onListen and onCancel. It is never registered with the system and is
     * invoked by hand.
     */
    private var linkReceiver: BroadcastReceiver? = null
    /**
     * Both channel names must match the names used on the Dart side.
     */
    private val channelName = "deeplink.saudiapps.app/channel"
    private val eventsChannelName = "deeplink.saudiapps.app/events"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        MethodChannel(flutterEngine.dartExecutor, channelName).setMethodCallHandler {
                call, result ->
            if (call.method == "initialLink") {
                // Replies null when the launch carried no link.
                result.success(initialLink)
            } else {
                result.notImplemented()
            }
        }
        val eventChannel = EventChannel(flutterEngine.dartExecutor, eventsChannelName)
        eventChannel.setStreamHandler(
            object : EventChannel.StreamHandler {

                override fun onCancel(arguments: Any?) {
                    linkReceiver = null
                }

                override fun onListen(arguments: Any?, events: EventSink) {
                    linkReceiver = createLinkReceiver(events)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data URI is captured whatever the intent's action is.
        intent.data?.let {
            initialLink = it.toString()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents with other actions are ignored. The receiver never reads the context it is
        // given.
        if (Intent.ACTION_VIEW == intent.action) {
            linkReceiver?.onReceive(applicationContext, intent)
        }
    }

    /**
     * When the intent has no data string, the stream gets an "UNAVAILABLE" error instead of a
     * value, so Dart listeners must handle both.
     */
    fun createLinkReceiver(events: EventSink): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val dataString = intent.dataString
                if (dataString == null) {
                    events.error("UNAVAILABLE", "Link unavailable", null)
                } else {
                    events.success(dataString)
                }
            }
        }
    }
}
