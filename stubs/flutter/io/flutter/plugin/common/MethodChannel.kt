// Stand-in for Flutter's embedding (an engine that can't be had here): a named channel on which
// the Dart side calls platform methods.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Has no error method, unlike Flutter's Result.
     */
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    /** What the Dart side receives when the platform doesn't implement the method. */
    object NotImplemented

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.MessageHandler { message, reply ->
                it.onMethodCall(message as MethodCall, object : Result {
                    override fun success(result: Any?) = reply(result)
                    override fun notImplemented() = reply(NotImplemented)
                })
            }
        })
    }
}
