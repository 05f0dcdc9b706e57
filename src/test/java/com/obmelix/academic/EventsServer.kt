package com.obmelix.academic

import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket

/**
 * Runs the events server's replacement (stubs/events-server) on a free port of 127.0.0.1, serving
 * [dataFile], and points DamanAppWidgetProvider at it.
 */
class EventsServer(dataFile: File) : AutoCloseable {
    private val port = ServerSocket(0).use { it.localPort }
    private val process = ProcessBuilder("python3", "stubs/events-server/events_server.py", "$port", dataFile.path)
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()

    init {
        System.setProperty("events.server", "http://127.0.0.1:$port")
        waitUntilListening()
    }

    private fun waitUntilListening() {
        repeat(100) {
            try {
                Socket("127.0.0.1", port).close()
                return
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
        error("the events server did not start")
    }

    override fun close() {
        process.destroy()
        System.clearProperty("events.server")
    }
}
