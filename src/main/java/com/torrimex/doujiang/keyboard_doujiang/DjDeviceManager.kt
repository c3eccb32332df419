/*
 * Bridges a Bluetooth gamepad SDK to one string event callback. Each SDK listener callback wraps
 * its payload in an EventBean with an event-name constant, turns it into JSON through GsonUtil and
 * hands it to the receiver set by setStateCallback. init registers these listener objects with the
 * SDK's ListenerManager singleton and initializes DjConnectManager. Scan, connect and disconnect
 * go through DjConnectManager and BleUtils, and each updates the shared deviceState and emits it
 * as a device-state event. The read and write methods only forward to BleUtils and return nothing,
 * so any data they produce can come back only through the listeners and the event callback.
 */
package com.torrimex.doujiang.keyboard_doujiang

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log

import androidx.collection.ArrayMap

import com.torrimex.doujiang.keyboard_doujiang.bean.BlueToothDeviceInfo
import com.torrimex.doujiang.keyboard_doujiang.bean.DeviceInfo
import com.torrimex.doujiang.keyboard_doujiang.bean.EventBean
import com.torrimex.doujiang.keyboard_doujiang.util.DjConst
import com.torrimex.doujiang.keyboard_doujiang.util.GsonUtil
import com.zhixu_gamepad.sdk.interf.OnBleConnectListener
import com.zhixu_gamepad.sdk.interf.OnButtonStatusListener
import com.zhixu_gamepad.sdk.interf.OnReadBasicInfoListener
import com.zhixu_gamepad.sdk.interf.OnReadCustomDataListener
import com.zhixu_gamepad.sdk.interf.OnReadDataListener
import com.zhixu_gamepad.sdk.interf.OnReadFeatureListener
import com.zhixu_gamepad.sdk.interf.OnReadOtaGuidListener
import com.zhixu_gamepad.sdk.interf.OnWriteDataListener
import com.zhixu_gamepad.sdk.util.common.BleUtils
import com.zhixu_gamepad.sdk.util.common.ListenerManager

import java.util.ArrayList

object DjDeviceManager {
    private const val TAG: String = "DjConnectManager"
    /**
     * Holds a single receiver for every event; while it is null, events are built and serialized
     * but then dropped.
     */
    private var eventCallBack: ((String) -> Unit)? = null

    // 1000 initial, 1001 scanning, 1002 scan stopped, 1003 connecting,
    // 1004 connected, 1005 connect failed, 1006 connect timeout, 1007 disconnected
    private var deviceState = DjConst.DEVICE_STATE_DEFAULT
    /**
     * Replaces any earlier receiver, and null stops delivery. Events are not buffered, so anything
     * emitted before this call is lost.
     */
    fun setStateCallback(event: ((String) -> Unit)?) {
        eventCallBack = event
    }

    /**
     * Drops the event if serialization returns null or no receiver is set. Otherwise the receiver
     * gets the JSON of the event name and payload together.
     */
    private fun receiveEvent(eventBean: EventBean) {
        GsonUtil.toJson(eventBean)?.let { eventCallBack?.invoke(it) }
    }


    /**
     * Each outcome first stores its state constant in deviceState and then emits that value, so
     * the event and the stored state always agree. The device argument is ignored, so deviceState
     * tracks one connection, not one per device.
     */
    val onBleConnectListener = object : OnBleConnectListener {
        override fun connectionFailed(device: BluetoothDevice) {
            deviceState = DjConst.DEVICE_STATE_CONNECT_FAILED
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_DEVICE_STATE, deviceState
                )
            )
        }

        override fun connectionSucceeded(device: BluetoothDevice) {
            deviceState = DjConst.DEVICE_STATE_CONNECT_SUCCESS
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_DEVICE_STATE, deviceState
                )
            )
        }

        override fun connectionTimeOut(device: BluetoothDevice) {
            deviceState = DjConst.DEVICE_STATE_CONNECT_TIME_OUT
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_DEVICE_STATE, deviceState
                )
            )
        }
    }


    /**
     * Each callback maps to its own event name. The payload is whatever the SDK delivered, with no
     * checks or conversion.
     */
    val onReadBasicInfoListener = object : OnReadBasicInfoListener {
        // The four values are grouped into one DeviceInfo, so the receiver gets them as a single
        // serialized object rather than as four events.
        override fun receiveDeviceInfo(vid: String, pid: String, version: String, mode: Int) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_DEVICE_INFO, DeviceInfo(
                        vid, pid, version, mode
                    )
                )
            )
        }

        override fun receiveDeviceBattery(battery: Int) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_BATTERY, battery
                )
            )
        }

        override fun receiveDeviceName(name: String) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_NAME, name
                )
            )
        }

        // The SDK callback carries no data, so a fixed true is sent as the payload to mark
        // success.
        override fun receiveCKDeviceResetFactorySuccess() {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_RESET_FACTORY, true
                )
            )
        }

        override fun receiveCKDeviceSensorCalibrationKey(key: Int) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_SENSOR_CALIBRATION, key
                )
            )
        }

        // A null key list from the SDK is passed through unchanged as the payload.
        override fun receiveDeviceAllKeyList(keyList: ArrayList<Int>?) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_DEVICE_ALL_KEY, keyList
                )
            )
        }

    }


    /**
     * Reports the feature string and the supported step list, each under its own event name.
     */
    val onReadFeatureListener = object : OnReadFeatureListener {
        override fun receiveCKDeviceFeature(feature: String) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_CKDEVICE_FEATURE, feature
                )
            )
        }

        override fun receiveDeviceSupportStepList(stepList: ArrayList<Int>?) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_DEVICE_SUPPORT_STEP_LIST, stepList
                )
            )
        }

    }


    /**
     * Forwards key-mapping, stick, trigger, motor, light, turbo, macro and custom reads one-to-one
     * to events. The string payloads are passed on as received, without being parsed here.
     */
    val onReadDataListener = object : OnReadDataListener {
        override fun receiveDeviceBeforeKeyChangeList(keyList: ArrayList<Int>?) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_BEFORE_KEY_CHANGE, keyList
                )
            )
        }

        override fun receiveDeviceAfterKeyChangeList(keyList: ArrayList<Int>?) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_AFTER_KEY_CHANGE, keyList
                )
            )
        }

        override fun receiveDeviceRockerData(rockerData: String) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_ROCKER_DATA, rockerData
                )
            )
        }

        override fun receiveDeviceTriggerData(triggerData: String) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_TRIGGER_DATA, triggerData
                )
            )
        }

        override fun receiveDeviceMotorData(motorData: String) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_MOTOR_DATA, motorData
                )
            )
        }

        override fun receiveDeviceLamplightData(lamplightData: String) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_LAMP_LIGHT, lamplightData
                )
            )
        }

        override fun receiveDeviceSupportTurboList(
            turboStateList: ArrayList<Int>?, autoStateList: ArrayList<Int>?
        ) {
            // The payload is a two-element array in the fixed order turbo states then auto states.
            // The receiver must read it by position, and either element may be null.
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_SUPPORT_TURBO,
                        arrayOf(
                            turboStateList, autoStateList
                        )
                )
            )
        }

        override fun receiveDeviceTurboData(
            turboStateList: ArrayList<Int>?, autoStateList: ArrayList<Int>?, turboSpeed: Int
        ) {
            // Starts with the same two lists as EVENT_NAME_RECEIVE_SUPPORT_TURBO, so one parser on
            // the receiving side handles both events; the turbo speed follows as a third element.
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_TURBO,
                        arrayOf(
                            turboStateList, autoStateList, turboSpeed
                        )
                )
            )
        }

        override fun receiveDeviceSupportMacroList(macroList: ArrayList<Int>?) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_SUPPORT_MACRO_LIST, macroList
                )
            )
        }

        override fun receiveDeviceMacroData(macroData: String) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_MACRO, macroData
                )
            )
        }

        override fun receiveDeviceCanChangedList(keyList: ArrayList<Int>?) {

        }

    }


    /**
     * Passes the SDK's integer result code through unchanged, without interpreting it.
     */
    val onWriteDataListener = object : OnWriteDataListener {
        override fun writeDeviceFunctionDataSuccess(result: Int) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_WRITE_DEVICE_SUCCESS, result
                )
            )
        }

    }


    /**
     * Emits the key list the device reports under its own event name, passing null through
     * unchanged.
     */
    val onButtonStatusListener = object : OnButtonStatusListener {
        override fun receiveCKDeviceIssuedKey(keyList: ArrayList<Int>?) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_CKDEVICE_ISSUED_KEY, keyList
                )
            )
        }

    }

    /**
     * Sends the device GUID string on as its own event.
     */
    val onReadOtaGuidListener = object : OnReadOtaGuidListener {
        override fun receiveCKDeviceGuid(guid: String) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_CKDEVICE_GUID, guid
                )
            )
        }
    }

    /**
     * Passes the custom data list through, null included.
     */
    val onReadCustomListener = object : OnReadCustomDataListener {
        override fun receiveDeviceCustomData(customData: ArrayList<Int>?) {
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_RECEIVE_CUSTOM, customData
                )
            )
        }
    }


    /**
     * The listeners are registered only here, so before this runs no SDK callback reaches this
     * object. Until then only scan, stopScan, connect and disconnect emit events. Calling it again
     * registers the same listener objects again.
     */
    fun init(ctx: Context) {
        DjConnectManager.init(ctx)

        ListenerManager.getInstance().setOnBleConnectListener(onBleConnectListener)
        ListenerManager.getInstance().setOnReadBasicInfoListener(onReadBasicInfoListener)
        ListenerManager.getInstance().setOnChangeKeyReadFeatureListener(onReadFeatureListener)
        ListenerManager.getInstance().setOnChangeKeyReadDataListener(onReadDataListener)
        ListenerManager.getInstance().setOnChangeKeyWriteDataListener(onWriteDataListener)
        ListenerManager.getInstance().setOnButtonStatusListener(onButtonStatusListener)
        ListenerManager.getInstance().setOnChangeKeyReadOtaGuidListener(onReadOtaGuidListener)
        ListenerManager.getInstance().setOnReadCustomDataListener(onReadCustomListener)


    }

    /**
     * Results go straight to scanResultCallback and do not pass through the event callback. The
     * scanning state is set and emitted after startScanBle returns, whatever that call did.
     */
    fun scan(scanResultCallback: ((map: ArrayMap<String, BlueToothDeviceInfo>) -> Unit)?) {
        Log.d(TAG, "start scan")
        DjConnectManager.startScanBle(scanResultCallback)
        deviceState = DjConst.DEVICE_STATE_SCANNING
        receiveEvent(
            EventBean(
                DjConst.EVENT_NAME_DEVICE_STATE, deviceState
            )
        )
    }

    /**
     * Does nothing when DjConnectManager is not scanning, so a second stopScan emits no event. The
     * scan-finished state is reported only for a scan that was actually running.
     */
    fun stopScan() {
        if (DjConnectManager.isScanning) {
            DjConnectManager.stopScanBle()
            deviceState = DjConst.DEVICE_STATE_SCAN_FINISH
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_DEVICE_STATE, deviceState
                )
            )
        }
    }

    /**
     * Only addresses that DjConnectManager can resolve from its scanned devices can be connected,
     * so scan must have found the device first. An unknown address never reaches the SDK and emits
     * the connect-failed state at once. A known one emits connecting, which onBleConnectListener
     * later replaces with success, failure or timeout. The let block ends in an assignment and so
     * yields Unit, never null, so the run branch runs only when the lookup returns null.
     */
    fun connect(ctx: Context, macAddress: String) {
        DjConnectManager.scannedDeviceByAddress(macAddress)?.let {
            BleUtils.getInstance().connectDevice(ctx, it.bluetoothDevice)
            deviceState = DjConst.DEVICE_STATE_CONNECTING
        } ?: run {
            deviceState = DjConst.DEVICE_STATE_CONNECT_FAILED
        }
        receiveEvent(
            EventBean(
                DjConst.EVENT_NAME_DEVICE_STATE, deviceState
            )
        )
    }

    /**
     * An unknown address does nothing and emits no event. For a known one, the disconnected state
     * is set and emitted right after the request, without waiting for any SDK confirmation.
     */
    fun disconnect(macAddress: String) {
        DjConnectManager.scannedDeviceByAddress(macAddress)?.let {
            BleUtils.getInstance().disConnectDevice(it.bluetoothDevice)
            deviceState = DjConst.DEVICE_STATE_DISCONNECT
            receiveEvent(
                EventBean(
                    DjConst.EVENT_NAME_DEVICE_STATE, deviceState
                )
            )
        }
    }

    /**
     * Asks the SDK directly instead of reading deviceState, so the two can disagree. For example,
     * right after connect() deviceState is connecting while this may still return false.
     */
    fun isConnect(): Boolean {
        return BleUtils.getInstance().currentDeviceIsConnected()
    }

    fun readDeviceInfo() {
        BleUtils.getInstance().readDeviceInfo()
    }

    fun readDeviceName() {
        BleUtils.getInstance().readDeviceName()
    }

    fun readCKDeviceFeature() {
        BleUtils.getInstance().readCKDeviceFeature()
    }

    fun readBattery() {
        BleUtils.getInstance().enterCKDeviceOperationMode()
    }

    fun readDeviceSupportStepList() {
        BleUtils.getInstance().readDeviceSupportStepList()
    }

    fun sensorCalibration() {
        BleUtils.getInstance().enterCKDeviceSensorCalibration()
    }

    fun readDeviceAllKeyList() {
        BleUtils.getInstance().readDeviceAllKeyList()
    }

    fun readCKDeviceGuid() {
        BleUtils.getInstance().readCKDeviceGuid()
    }

    fun resetFactory() {
        BleUtils.getInstance().writeCKDeviceResetFactory()
    }

    fun testMode(mode: Int) {
        BleUtils.getInstance().enterCKDeviceTestMode(mode)
    }

    fun exitTestMode() {
        BleUtils.getInstance().exitCKDeviceTestMode()
    }

    fun editMode() {
        BleUtils.getInstance().enterCKDeviceOperationMode()
    }

    /**
     * Leaves the mode entered by editMode, which is the same SDK call readBattery also makes.
     */
    fun exitEitMode() {
        BleUtils.getInstance().exitCKDeviceOperationMode()
    }

    fun cKDeviceBeforeEffect() {
        BleUtils.getInstance().cKDeviceBeforeEffect()
    }

    fun cKDeviceAfterEffect() {
        BleUtils.getInstance().cKDeviceAfterEffect()
    }

    fun readDeviceSupportMacroList() {
        BleUtils.getInstance().readDeviceSupportMacroList()
    }

    fun readDeviceBeforeKeyChange() {
        BleUtils.getInstance().readDeviceBeforeKeyChangeList()
    }

    fun readDeviceAfterKeyChange() {
        BleUtils.getInstance().readDeviceAfterKeyChangeList()
    }

    fun readDeviceRockerData() {
        BleUtils.getInstance().readDeviceRockerData()
    }

    fun writeDeviceKeyChangeData(beforeList: ArrayList<Int>, afterList: ArrayList<Int>) {
        BleUtils.getInstance().writeDeviceKeyChangeData(beforeList, afterList)
    }

    fun writeDeviceRockerData(rockerData: String) {
        BleUtils.getInstance().writeDeviceRockerData(rockerData)
    }

    fun readDeviceTriggerData() {
        BleUtils.getInstance().readDeviceTriggerData()
    }

    fun writeDeviceTriggerData(triggerData: String) {
        BleUtils.getInstance().writeDeviceTriggerData(triggerData)
    }

    fun readDeviceMotorData() {
        BleUtils.getInstance().readDeviceMotorData()
    }

    fun writeDeviceMotorData(motorData: String) {
        BleUtils.getInstance().writeDeviceMotorData(motorData)
    }

    fun readDeviceSupportTurboList() {
        BleUtils.getInstance().readDeviceSupportTurboList()
    }

    fun readDeviceTurboData() {
        BleUtils.getInstance().readDeviceTurboData()
    }

    fun readDeviceMacroData(macroIndex: Int) {
        BleUtils.getInstance().readDeviceMacroData(macroIndex)
    }

    fun writeDeviceMacroData(macroData: String) {
        BleUtils.getInstance().writeDeviceMacroData(macroData)
    }

    /**
     * Takes the same three values, in the same order, that the turbo read event carries as its
     * array payload. A received payload can therefore be edited and written back.
     */
    fun writeDeviceTurboData(
        turboStateList: ArrayList<Int>, autoStateList: ArrayList<Int>, turboSpeed: Int
    ) {
        BleUtils.getInstance().writeDeviceTurboData(turboStateList, autoStateList, turboSpeed)
    }

    fun readDeviceLamplightData() {
        BleUtils.getInstance().readDeviceLamplightData()
    }

    fun writeDeviceLamplightData(lamplightData: String) {
        BleUtils.getInstance().writeDeviceLamplightData(lamplightData)
    }

    fun readDeviceCustomData() {
        BleUtils.getInstance().readDeviceCustomData()
    }

    fun writeDeviceCustomData(customData: ArrayList<Int>) {
        BleUtils.getInstance().writeDeviceCustomData(customData)
    }

    fun startOtaUpgrade() {
        BleUtils.getInstance().startOtaUpgrade()
    }


    /**
     * Only DjConnectManager is torn down. deviceState, eventCallBack and the listener
     * registrations made in init are left as they are.
     */
    fun release() {
        DjConnectManager.onDestroy()
    }

}
