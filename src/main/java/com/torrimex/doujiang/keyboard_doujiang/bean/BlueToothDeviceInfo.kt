package com.torrimex.doujiang.keyboard_doujiang.bean

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

/**
 * The annotation only silences lint; Bluetooth permission must still be granted at run time.
 */
@SuppressLint("MissingPermission")
data class BlueToothDeviceInfo(
    val macAddress: String,
    val deviceName: String,
    val rssi: Int,
    // Kept for connect; Gson leaves it out of the JSON that Dart gets, which has no use for it.
    @Transient val bluetoothDevice: BluetoothDevice,
) {

}
