/*
 * Stand-in for the Flutter engine's FlutterPlugin (io.flutter.*), which no registry here serves.
 * The engine hands the plugin its binding: the application context and the messenger on which the
 * plugin opens its channels.
 */
package io.flutter.embedding.engine.plugins

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /**
     * Carries only the context and the messenger; Flutter's binding also offers the engine, asset
     * lookup, and the texture and platform view registries.
     */
    class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: BinaryMessenger)
}
