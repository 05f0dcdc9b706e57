// Stand-in for Flutter's embedding (an engine that can't be had here): one call on a method channel.
package io.flutter.plugin.common

/**
 * Has no argument(key) accessors, unlike Flutter's MethodCall.
 */
class MethodCall(val method: String, val arguments: Any?)
