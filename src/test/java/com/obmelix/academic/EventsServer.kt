/*
 * Starts the stub as a python3 child process, waits until its port accepts connections, then
 * places the widget through Robolectric's AppWidgetManager and pumps the main looper until the
 * first event title fills. The events.server property stays set from construction until close, so
 * callers wrap it in use to stop the process and clear the property even when an assertion fails.
 */
package com.obmelix.academic

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket

/**
 * Runs the events server's replacement (stubs/events-server) on a free port of 127.0.0.1, serving
 * [dataFile], and points DamanAppWidgetProvider at it.
 */
class EventsServer(dataFile: File) : AutoCloseable {
    /**
     * Binding port 0 gets a free port number, and the socket closes at once so the stub can bind
     * that port itself.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * Output is discarded, so the child never blocks on a pipe that nobody reads.
     */
    private val process = ProcessBuilder("python3", "stubs/events-server/events_server.py", "$port", dataFile.path)
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()

    init {
        System.setProperty("events.server", "http://127.0.0.1:$port")
        waitUntilListening()
    }

    private fun waitUntilListening() {
        // Tries up to 100 connections 100 ms apart, about ten seconds, before giving up.
        repeat(100) {
            try {
                Socket("127.0.0.1", port).close()
                return
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
        // Reached only when all 100 attempts have been refused.
        error("the events server did not start")
    }

    /** Places DamanAppWidgetProvider and waits until the reply to its request has filled the first slot. */
    fun placeWidget(): View {
        val host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        // createWidget places the provider, which sends its request, and getViewFor returns the
        // view that later updates fill.
        val view = host.getViewFor(host.createWidget(DamanAppWidgetProvider::class.java, R.layout.daman_appwidget))
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s; idling the main looper runs the posted work that updates the
        // views, and the loop ends as soon as the first title is non-empty.
        while (view.requireViewById<TextView>(R.id.event1_title).text.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Returns even on timeout, so an empty title then shows up in the caller's assertions.
        return view
    }

    override fun close() {
        // Clearing the property means later code no longer points at the stopped stub.
        process.destroy()
        System.clearProperty("events.server")
    }
}
