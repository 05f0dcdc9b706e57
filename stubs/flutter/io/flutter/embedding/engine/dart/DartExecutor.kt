// Stand-in for Flutter's embedding (an engine that can't be had here): passes channel messages
// between the platform side and whoever plays the Dart side, as plain objects instead of bytes.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall

class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessenger.MessageHandler>()
    private val dartListeners = HashMap<String, (Any?) -> Unit>()

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.MessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Platform to Dart: hands the message to the Dart side's listener on the channel, if any. */
    override fun send(channel: String, message: Any?) {
        dartListeners[channel]?.invoke(message)
    }

    /** Dart side: calls a method on a method channel; [reply] gets what the handler answers. */
    fun invokeMethod(channel: String, method: String, arguments: Any?, reply: (Any?) -> Unit) {
        // With no handler on the channel, reply is never called, unlike Flutter, which answers
        // with an empty reply.
        handlers[channel]?.onMessage(MethodCall(method, arguments), reply)
    }

    /** Dart side: listens to an event channel; [onEvent] gets its events and EventChannel.Error values. */
    fun listen(channel: String, arguments: Any?, onEvent: (Any?) -> Unit) {
        dartListeners[channel] = onEvent
        invokeMethod(channel, "listen", arguments) {}
    }

    /** Dart side: cancels its subscription to an event channel. */
    fun cancel(channel: String, arguments: Any?) {
        dartListeners.remove(channel)
        invokeMethod(channel, "cancel", arguments) {}
    }
}
