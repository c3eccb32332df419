/*
 * Bridges Flutter to the DjDeviceManager singleton. Calls on the "keyboard_doujiang" method
 * channel are matched by name in onMethodCall, and their arguments are unpacked and forwarded to
 * the DjDeviceManager function of the same name. Asynchronous output, meaning device state updates
 * and scan results, goes back separately through the "keyboard_doujiang/event_channel" stream. The
 * sink for that stream is captured in onListen and shared by both callbacks, and anything emitted
 * while no sink is held is dropped. onAttachedToEngine must run before any call, because it sets
 * the lateinit context and channels that the other methods read.
 */
package com.torrimex.doujiang.keyboard_doujiang

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.torrimex.doujiang.keyboard_doujiang.bean.EventBean
import com.torrimex.doujiang.keyboard_doujiang.util.DjConst
import com.torrimex.doujiang.keyboard_doujiang.util.GsonUtil

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Callbacks read the eventSink field when they fire, not when they are registered. A later
 * onListen therefore redirects earlier scan callbacks to the new sink.
 */
class KeyboardDoujiangPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var eventChannel: EventChannel
    /**
     * This is the application context, not an activity. It is handed to DjDeviceManager.init and
     * DjDeviceManager.connect.
     */
    private lateinit var ctx: Context

    /**
     * Stays null until Dart starts listening. Every emission goes through ?., so nothing is sent
     * while it is null.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Bound to the main looper. Only device state updates are posted through it; scan results are
     * sent directly from their callback.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        ctx = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "keyboard_doujiang")
        channel.setMethodCallHandler(this)

        eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "keyboard_doujiang/event_channel")
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {

            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                // The sink is stored before the state callback is registered, so the first state
                // update already finds a sink to write to.
                eventSink = events
                // Device state updates arrive off the main thread; forward them on the UI thread
                DjDeviceManager.setStateCallback {
                    uiHandler.post {
                        eventSink?.success(it)
                    }
                }
            }

            override fun onCancel(arguments: Any?) {

            }

        })
    }

    /**
     * Unknown method names get notImplemented. Most branches reply true as soon as the
     * DjDeviceManager call returns, without waiting for any device outcome. Exceptions thrown by a
     * !! on a missing argument, or by a failed cast, leave this method without sending a reply.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            // For example, a device reporting release "13" replies with "Android 13".
            result.success("Android ${Build.VERSION.RELEASE}")
        } else if (call.method == "initSdk") {
            DjDeviceManager.init(ctx)
            result.success(true)
        } else if (call.method == "release") {
            DjDeviceManager.release()
            result.success(true)
        } else if (call.method == "startOtaUpgrade") {
            DjDeviceManager.startOtaUpgrade()
            result.success(true)
        } else if (call.method == "scan") {
            // Each scan result is wrapped in an EventBean tagged with
            // DjConst.EVENT_NAME_SCAN_RESULT. It is serialized to a JSON string, so Dart receives
            // text that it must decode and tell apart from state updates by the event name.
            DjDeviceManager.scan {
                eventSink?.success(GsonUtil.toJson(EventBean(DjConst.EVENT_NAME_SCAN_RESULT, it)))
            }
            result.success(true)
        } else if (call.method == "stopScan") {
            DjDeviceManager.stopScan()
            result.success(true)
        } else if (call.method == "connect") {
            // Calling toString on an absent argument yields the text "null", and that text is then
            // passed on as the address.
            val macAddress: String = call.argument<Any>("macAddress").toString()
            DjDeviceManager.connect(ctx, macAddress)
            result.success(true)
        } else if (call.method == "disconnect") {
            val macAddress: String = call.argument<Any>("macAddress").toString()
            DjDeviceManager.disconnect(macAddress)
            result.success(true)
        } else if (call.method == "isConnect") {
            // Unlike the other branches, this one replies with a value computed by DjDeviceManager
            // rather than a fixed true.
            result.success(DjDeviceManager.isConnect())
        } else if (call.method == "readDeviceInfo") {
            DjDeviceManager.readDeviceInfo()
            result.success(true)
        } else if (call.method == "readDeviceName") {
            DjDeviceManager.readDeviceName()
            result.success(true)
        } else if (call.method == "readCKDeviceFeature") {
            DjDeviceManager.readCKDeviceFeature()
            result.success(true)
        } else if (call.method == "readBattery") {
            DjDeviceManager.readBattery()
            result.success(true)
        } else if (call.method == "sensorCalibration") {
            DjDeviceManager.sensorCalibration()
            result.success(true)
        } else if (call.method == "readDeviceAllKeyList") {
            DjDeviceManager.readDeviceAllKeyList()
            result.success(true)
        } else if (call.method == "readCKDeviceGuid") {
            DjDeviceManager.readCKDeviceGuid()
            result.success(true)
        } else if (call.method == "resetFactory") {
            DjDeviceManager.resetFactory()
            result.success(true)
        } else if (call.method == "testMode") {
            // Reading the value as Number accepts a Dart int whether the codec decoded it as
            // Integer or Long. For example, 3L becomes 3.
            val mode: Int = call.argument<Number>("mode")!!.toInt()
            DjDeviceManager.testMode(mode)
            result.success(true)
        } else if (call.method == "exitTestMode") {
            DjDeviceManager.exitTestMode()
            result.success(true)
        } else if (call.method == "editMode") {
            DjDeviceManager.editMode()
            result.success(true)
        } else if (call.method == "exitEitMode") {
            DjDeviceManager.exitEitMode()
            result.success(true)
        } else if (call.method == "readDeviceSupportMacroList") {
            DjDeviceManager.readDeviceSupportMacroList()
            result.success(true)
        } else if (call.method == "readDeviceBeforeKeyChange") {
            DjDeviceManager.readDeviceBeforeKeyChange()
            result.success(true)
        } else if (call.method == "readDeviceAfterKeyChange") {
            DjDeviceManager.readDeviceAfterKeyChange()
            result.success(true)
        } else if (call.method == "readDeviceRockerData") {
            DjDeviceManager.readDeviceRockerData()
            result.success(true)
        } else if (call.method == "readDeviceTriggerData") {
            DjDeviceManager.readDeviceTriggerData()
            result.success(true)
        } else if (call.method == "readDeviceMotorData") {
            DjDeviceManager.readDeviceMotorData()
            result.success(true)
        } else if (call.method == "readDeviceSupportTurboList") {
            DjDeviceManager.readDeviceSupportTurboList()
            result.success(true)
        } else if (call.method == "readDeviceTurboData") {
            DjDeviceManager.readDeviceTurboData()
            result.success(true)
        } else if (call.method == "readDeviceMacroData") {
            // Uses the same Number-to-Int conversion as testMode. If the argument is missing, the
            // !! throws.
            val macroIndex: Int = call.argument<Number>("macroIndex")!!.toInt()
            DjDeviceManager.readDeviceMacroData(macroIndex)
            result.success(true)
        } else if (call.method == "readDeviceLamplightData") {
            DjDeviceManager.readDeviceLamplightData()
            result.success(true)
        } else if (call.method == "writeDeviceKeyChangeData") {
            // Expects a list of two int lists, with the before set first. For example,
            // [[1,2],[3,4]] gives before [1,2] and after [3,4]. A list with fewer than two
            // elements throws IndexOutOfBoundsException.
            val list: List<*> = call.argument<List<*>>("list")!!
            val beforeKeySwitchMacro = list[0] as ArrayList<Int>
            val afterKeySwitchMacro = list[1] as ArrayList<Int>
            DjDeviceManager.writeDeviceKeyChangeData(beforeKeySwitchMacro, afterKeySwitchMacro)
            result.success(true)
        } else if (call.method == "writeDeviceRockerData") {
            // The string is forwarded unparsed, so its format is interpreted entirely by
            // DjDeviceManager. The same holds for the other single-string write calls below.
            val dataModel: String = call.argument<String>("data")!!
            DjDeviceManager.writeDeviceRockerData(dataModel)
            result.success(true)
        } else if (call.method == "writeDeviceTriggerData") {
            val dataModel: String = call.argument<String>("data")!!
            DjDeviceManager.writeDeviceTriggerData(dataModel)
            result.success(true)
        } else if (call.method == "writeDeviceMotorData") {
            val dataModel: String = call.argument<String>("data")!!
            DjDeviceManager.writeDeviceMotorData(dataModel)
            result.success(true)
        } else if (call.method == "writeDeviceMacroData") {
            val dataModel: String = call.argument<String>("data")!!
            DjDeviceManager.writeDeviceMacroData(dataModel)
            result.success(true)
        } else if (call.method == "writeDeviceTurboData") {
            val list: List<*> = call.argument<List<*>>("list")!!
            // Both "list" and "turboSpeed" are required, and the list has the same two-element
            // before/after shape as in writeDeviceKeyChangeData.
            val turboSpeed: Int = call.argument<Number>("turboSpeed")!!.toInt()
            val beforeKeySwitchTurbo = list[0] as ArrayList<Int>
            val afterKeySwitchTurbo = list[1] as ArrayList<Int>
            DjDeviceManager.writeDeviceTurboData(beforeKeySwitchTurbo, afterKeySwitchTurbo, turboSpeed)
            result.success(true)
        } else if (call.method == "writeDeviceLamplightData") {
            val model: String = call.argument<String>("data")!!
            DjDeviceManager.writeDeviceLamplightData(model)
            result.success(true)
        } else if (call.method == "readDeviceSupportStepList") {
            DjDeviceManager.readDeviceSupportStepList()
            result.success(true)
        } else if (call.method == "cKDeviceBeforeEffect") {
            DjDeviceManager.cKDeviceBeforeEffect()
            result.success(true)
        } else if (call.method == "cKDeviceAfterEffect") {
            DjDeviceManager.cKDeviceAfterEffect()
            result.success(true)
        } else if (call.method == "readDeviceCustomData") {
            DjDeviceManager.readDeviceCustomData()
            result.success(true)
        } else if (call.method == "writeDeviceCustomData") {
            // Unlike the key and turbo writes, this call takes a flat list of ints rather than a
            // pair of lists.
            val list: ArrayList<Int> = call.argument<ArrayList<Int>>("list")!!
            DjDeviceManager.writeDeviceCustomData(list)
            result.success(true)
        } else {
            // Tells the Dart side that no branch matched the method name.
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing both handlers and the state callback stops DjDeviceManager from posting into
        // this plugin's sink. The device manager itself is not released here; Dart has to call
        // "release" for that.
        channel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        DjDeviceManager.setStateCallback(null)
    }
}
