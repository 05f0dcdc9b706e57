// Stand-in for Flutter's embedding (an engine that can't be had here): holds the messenger that
// the platform channels and the Dart side share.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Needs no Context, unlike Flutter's FlutterEngine.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}
