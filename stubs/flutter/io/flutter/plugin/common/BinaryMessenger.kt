// Stand-in for Flutter's embedding (an engine that can't be had here): the channel transport.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun interface MessageHandler {
        fun onMessage(message: Any?, reply: (Any?) -> Unit)
    }

    fun setMessageHandler(channel: String, handler: MessageHandler?)

    fun send(channel: String, message: Any?)
}
