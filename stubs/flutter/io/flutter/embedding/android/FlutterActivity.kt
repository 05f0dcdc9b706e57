// Stand-in for Flutter's embedding (an engine that can't be had here): an Activity that creates
// its engine on create and lets the subclass configure it. No Dart code runs; a caller plays the
// Dart side through flutterEngine.dartExecutor.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine().also { configureFlutterEngine(it) }
    }

    /**
     * Empty in this stub, unlike Flutter, which registers the generated plugins here.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
