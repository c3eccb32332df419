/*
 * Stand-in for the listener interfaces of the vendor's gamepad SDK, which no registry serves: the
 * methods that DjDeviceManager overrides, as it writes them. ListenerManager holds one of each and
 * the BleUtils stand-in answers through them.
 */
package com.zhixu_gamepad.sdk.interf

import android.bluetooth.BluetoothDevice

interface OnBleConnectListener {
    fun connectionFailed(device: BluetoothDevice)

    fun connectionSucceeded(device: BluetoothDevice)

    fun connectionTimeOut(device: BluetoothDevice)
}

interface OnReadBasicInfoListener {
    fun receiveDeviceInfo(vid: String, pid: String, version: String, mode: Int)

    fun receiveDeviceBattery(battery: Int)

    fun receiveDeviceName(name: String)

    fun receiveCKDeviceResetFactorySuccess()

    fun receiveCKDeviceSensorCalibrationKey(key: Int)

    fun receiveDeviceAllKeyList(keyList: ArrayList<Int>?)
}

interface OnReadFeatureListener {
    fun receiveCKDeviceFeature(feature: String)

    fun receiveDeviceSupportStepList(stepList: ArrayList<Int>?)
}

interface OnReadDataListener {
    fun receiveDeviceBeforeKeyChangeList(keyList: ArrayList<Int>?)

    fun receiveDeviceAfterKeyChangeList(keyList: ArrayList<Int>?)

    fun receiveDeviceRockerData(rockerData: String)

    fun receiveDeviceTriggerData(triggerData: String)

    fun receiveDeviceMotorData(motorData: String)

    fun receiveDeviceLamplightData(lamplightData: String)

    fun receiveDeviceSupportTurboList(turboStateList: ArrayList<Int>?, autoStateList: ArrayList<Int>?)

    fun receiveDeviceTurboData(turboStateList: ArrayList<Int>?, autoStateList: ArrayList<Int>?, turboSpeed: Int)

    fun receiveDeviceSupportMacroList(macroList: ArrayList<Int>?)

    fun receiveDeviceMacroData(macroData: String)

    fun receiveDeviceCanChangedList(keyList: ArrayList<Int>?)
}

interface OnWriteDataListener {
    fun writeDeviceFunctionDataSuccess(result: Int)
}

interface OnButtonStatusListener {
    fun receiveCKDeviceIssuedKey(keyList: ArrayList<Int>?)
}

interface OnReadOtaGuidListener {
    fun receiveCKDeviceGuid(guid: String)
}

interface OnReadCustomDataListener {
    fun receiveDeviceCustomData(customData: ArrayList<Int>?)
}
