// Stand-in for Flutter's embedding (an engine that can't be had here): a named stream from the
// platform to the Dart side, opened by its "listen" call and closed by "cancel".
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    /**
     * Has no endOfStream, unlike Flutter's EventSink.
     */
    interface EventSink {
        fun success(event: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)
        fun onCancel(arguments: Any?)
    }

    /** What the Dart side receives for an error event. */
    data class Error(val code: String, val message: String?, val details: Any?)

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.MessageHandler { message, reply ->
                val call = message as MethodCall
                if (call.method == "listen") {
                    it.onListen(call.arguments, object : EventSink {
                        override fun success(event: Any?) = messenger.send(name, event)
                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            messenger.send(name, Error(errorCode, errorMessage, errorDetails))
                    })
                } else {
                    // Any method besides listen reaches onCancel, unlike Flutter, which replies
                    // null to unknown methods.
                    it.onCancel(call.arguments)
                }
                reply(null)
            }
        })
    }
}
