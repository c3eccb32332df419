/*
 * Drives KeyboardDoujiangPlugin under Robolectric the way a Flutter app would. Host attaches the
 * plugin to a BinaryMessenger and from then on talks to it only through that messenger. It calls
 * methods on the plugin's method channel and collects whatever the plugin sends on its event
 * channel. KeyboardDoujiangExample reads a script line by line and turns each line into one of
 * four things: a Host call, a Bluetooth switch, an advertisement, or a key press on BleUtils.
 * Replies come back within the call. Events queued on the main looper reach Dart only when
 * Host.events idles it, so the events are drained after every script line.
 */
package com.torrimex.doujiang.keyboard_doujiang

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Looper

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zhixu_gamepad.sdk.util.common.BleUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

/**
 * The host app's part, under Robolectric: a real KeyboardDoujiangPlugin attached to the stand-in
 * Flutter engine, Dart's end of its two channels, the phone's Bluetooth switch and the gamepads in
 * range.
 */
class Host {
    /**
     * Shared by both sides: the plugin registers its channel handlers here when attached, and this
     * class calls and listens through it by channel name.
     */
    private val messenger = BinaryMessenger()
    private val events = ArrayList<Any?>()
    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    init {
        KeyboardDoujiangPlugin().onAttachedToEngine(
            FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)
        )
        // Needs the attach above to have run first, because listen casts whatever handler is
        // registered under the event channel name and throws when there is none.
        messenger.listen("keyboard_doujiang/event_channel", object : EventChannel.EventSink {
            override fun success(event: Any?) {
                events.add(event)
            }
        })
    }

    /** Calls [method] on the plugin's channel as Dart does; gives the reply as text. */
    fun call(method: String, arguments: Any? = null): String {
        // Stays "no reply" when the plugin answers only after invokeMethod returns, for instance
        // from a task posted to a looper, since the value is returned right away.
        var reply = "no reply"
        messenger.invokeMethod("keyboard_doujiang", method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = result.toString()
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error($errorCode, $errorMessage)"
            }

            override fun notImplemented() {
                reply = "notImplemented"
            }
        })
        return reply
    }

    /**
     * Robolectric's shadow sets the adapter's enabled flag directly.
     */
    fun bluetooth(on: Boolean) = shadowOf(adapter).setEnabled(on)

    /** A gamepad in range advertises: each running scan gets one result. */
    fun advertise(mac: String, name: String?, rssi: Int) {
        val device = adapter.getRemoteDevice(mac)
        shadowOf(device).setName(name)
        // Only scans registered with the LE scanner at this moment see the device; with no scan
        // running, advertising has no effect.
        for (callback in shadowOf(adapter.bluetoothLeScanner).scanCallbacks) {
            // A result with no scan record and timestamp 0; the device name comes from the shadow
            // set just above.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, rssi, 0))
        }
    }

    /** Lets the main looper run what is posted to it; gives the events that reached Dart since. */
    fun events(): List<Any?> {
        // Runs the tasks posted to the main looper, which is how BleUtils delivers its answers, so
        // their events land in the list before it is copied.
        shadowOf(Looper.getMainLooper()).idle()
        // Copies and then clears, so the next call returns only newer events.
        return ArrayList(events).also { events.clear() }
    }
}

/**
 * The example: plays a calls file (-Dcalls=FILE, else example/calls.txt) against the plugin and
 * prints each reply and each event. Lines: METHOD [{json args}], bluetooth on|off,
 * advertise MAC NAME RSSI, press K,K,..., and # comments.
 */
@RunWith(RobolectricTestRunner::class)
class KeyboardDoujiangExample {
    private val space = Regex("\\s+")

    @Test
    fun play() {
        val host = Host()
        File(System.getProperty("calls") ?: "example/calls.txt").forEachLine { line ->
            val words = line.trim().split(space, 2)
            // A blank line gives [""] and is skipped just like a # comment.
            if (words[0].isEmpty() || words[0].startsWith("#")) return@forEachLine
            println("> ${line.trim()}")
            // bluetooth, advertise and press read their arguments from words[1], so those lines
            // must carry them. Any other first word is sent as a plugin method, with the rest of
            // the line parsed as JSON arguments if present.
            when (words[0]) {
                "bluetooth" -> host.bluetooth(words[1] == "on")
                "advertise" -> words[1].split(space).let { host.advertise(it[0], it[1], it[2].toInt()) }
                "press" -> BleUtils.getInstance().pressKeys(ArrayList(words[1].split(",").map { it.trim().toInt() }))
                else -> println("  reply: " + host.call(words[0], words.getOrNull(1)?.let { dart(JsonParser.parseString(it)) }))
            }
            // Drained after every line so that each line's events print right under it.
            host.events().forEach { println("  event: $it") }
        }
    }

    /** JSON as Flutter's codec hands it over: Integer where it fits, else Long, else Double. */
    private fun dart(json: JsonElement): Any? = when {
        json.isJsonNull -> null
        json.isJsonArray -> json.asJsonArray.mapTo(ArrayList()) { dart(it) }
        // Objects become Maps keyed by the JSON names, which is the shape MethodCall.argument
        // reads from.
        json.isJsonObject -> json.asJsonObject.entrySet().associate { it.key to dart(it.value) }
        // Tries Int, then Long, then Double on the number's text. 5 gives Int 5, 3000000000
        // overflows Int and gives a Long, and 2.5 or 1e3 fail both and give the Doubles 2.5 and
        // 1000.0.
        json.asJsonPrimitive.isNumber -> json.asString.toIntOrNull() ?: json.asString.toLongOrNull() ?: json.asDouble
        json.asJsonPrimitive.isBoolean -> json.asBoolean
        else -> json.asString
    }
}
