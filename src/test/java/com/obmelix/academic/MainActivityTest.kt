/*
 * Checks MainActivity's deep link bridge to Dart: a method channel answers initialLink with the
 * launch intent's URL, and an event channel streams the URLs of later VIEW intents. The test plays
 * the Dart side through the activity's engine executor and gathers every reply and event in one
 * list, so the order of arrival is checked too.
 */
package com.obmelix.academic

import android.content.Intent
import android.net.Uri
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val channel = "deeplink.saudiapps.app/channel"
    private val events = "deeplink.saudiapps.app/events"

    private fun link(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.saudiapps.app/$path"))

    @Test
    fun linksReachDartSide() {
        // setup runs the activity through to resumed, so the engine and its channels exist before
        // any call.
        val controller = Robolectric.buildActivity(MainActivity::class.java, link("events/7")).setup()
        val dart = controller.get().flutterEngine!!.dartExecutor
        val received = mutableListOf<Any?>()

        dart.invokeMethod(channel, "initialLink", null) { received += it }
        dart.listen(events, null) { received += it }
        // Each VIEW intent that arrives while a listener is attached is streamed as its URL
        // string.
        controller.newIntent(link("a"))
        controller.newIntent(link("b"))

        // The launch link comes first, then a and b in the order they were delivered.
        assertEquals(listOf("https://deeplink.saudiapps.app/events/7", "https://deeplink.saudiapps.app/a", "https://deeplink.saudiapps.app/b"), received)
    }

    @Test
    fun missingLinkErrorsAndCancelledStreamDropsLinks() {
        // ACTION_MAIN carries no URI, so there is no initial link.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val dart = controller.get().flutterEngine!!.dartExecutor
        val received = mutableListOf<Any?>()

        // A missing initial link is answered with null, not an error.
        dart.invokeMethod(channel, "initialLink", null) { received += "reply: $it" }
        // A method the channel doesn't know answers NotImplemented.
        dart.invokeMethod(channel, "unknown", null) { received += it }
        dart.listen(events, null) { received += it }
        // A VIEW intent without a URI sends the UNAVAILABLE error event.
        controller.newIntent(Intent(Intent.ACTION_VIEW))
        // After cancel, later links are dropped, so late never appears in the list.
        dart.cancel(events, null)
        controller.newIntent(link("late"))

        assertEquals(listOf("reply: null", MethodChannel.NotImplemented, EventChannel.Error("UNAVAILABLE", "Link unavailable", null)), received)
    }
}
