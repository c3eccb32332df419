/*
 * Stand-in for the vendor's gamepad SDK BleUtils and the Bluetooth gamepad behind it, which no
 * registry serves. It holds one gamepad's state and answers each command from it through the
 * listeners that ListenerManager holds, posted to the main looper as a BLE reply arrives after the
 * call has returned. While no gamepad is connected, commands get no answer. pressKeys is not the
 * SDK's: it lets the example and the tests press keys on the connected gamepad.
 */
package com.zhixu_gamepad.sdk.util.common

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper

// The gamepad's own facts.
private const val VID = "4A44"
private const val PID = "0102"
private const val VERSION = "1.0.3"
private const val NAME = "Doujiang Pad"
private const val BATTERY = 87
private const val FEATURE = "0F03"
private const val GUID = "6a1f3c2e-8d4b-4e7a-9c15-2b7d0e5f4a91"
private const val CALIBRATION_KEY = 12
private val ALL_KEYS = (1..16).toList()
private val SUPPORT_STEPS = listOf(1, 2, 4, 8)
private val SUPPORT_MACROS = listOf(0, 1, 2)
private val SUPPORT_TURBO = listOf(1, 2, 3, 4)
private val SUPPORT_AUTO = listOf(1, 2)

object BleUtils {
    val directModeAddress = "DC:0D:"
    val switchAddress = "DC:0E:"

    /** The state that the app sets; a factory reset puts the written values back to these defaults. */
    private data class State(
        val mode: Int = 0,
        val macroIndex: Int = 0,
        val beforeKeys: List<Int> = ALL_KEYS,
        val afterKeys: List<Int> = ALL_KEYS,
        val rocker: String = "",
        val trigger: String = "",
        val motor: String = "",
        val lamplight: String = "",
        val macros: Map<Int, String> = emptyMap(),
        val turboKeys: List<Int> = emptyList(),
        val autoKeys: List<Int> = emptyList(),
        val turboSpeed: Int = 0,
        val custom: List<Int> = emptyList(),
    )

    private var device: BluetoothDevice? = null
    private var state = State()

    fun getInstance(): BleUtils = this

    /**
     * The gamepad's reply, from its state as the command found it, posted to the main looper; none
     * while no gamepad is connected.
     */
    private fun answer(reply: ListenerManager.(State) -> Unit) {
        val now = state
        if (device != null) Handler(Looper.getMainLooper()).post { ListenerManager.reply(now) }
    }

    /** A change to the connected gamepad's state; a write answers which [function] succeeded. */
    private fun change(function: Int?, change: State.() -> State) {
        if (device == null) return
        state = state.change()
        if (function != null) answer { writeData?.writeDeviceFunctionDataSuccess(function) }
    }

    fun connectDevice(ctx: Context, device: BluetoothDevice) {
        this.device = device
        answer { bleConnect?.connectionSucceeded(device) }
    }

    fun disConnectDevice(device: BluetoothDevice) {
        this.device = null
    }

    fun currentDeviceIsConnected(): Boolean = device != null

    fun pressKeys(keys: ArrayList<Int>) = answer { buttonStatus?.receiveCKDeviceIssuedKey(keys) }

    fun readDeviceInfo() = answer { basicInfo?.receiveDeviceInfo(VID, PID, VERSION, it.mode) }

    fun readDeviceName() = answer { basicInfo?.receiveDeviceName(NAME) }

    fun enterCKDeviceOperationMode() = answer { basicInfo?.receiveDeviceBattery(BATTERY) }

    fun exitCKDeviceOperationMode() {}

    fun enterCKDeviceSensorCalibration() = answer { basicInfo?.receiveCKDeviceSensorCalibrationKey(CALIBRATION_KEY) }

    fun readDeviceAllKeyList() = answer { basicInfo?.receiveDeviceAllKeyList(ArrayList(ALL_KEYS)) }

    fun writeCKDeviceResetFactory() {
        change(null) { State(mode = mode) }
        answer { basicInfo?.receiveCKDeviceResetFactorySuccess() }
    }

    fun enterCKDeviceTestMode(mode: Int) = change(null) { copy(mode = mode) }

    fun exitCKDeviceTestMode() = enterCKDeviceTestMode(0)

    fun readCKDeviceFeature() = answer { feature?.receiveCKDeviceFeature(FEATURE) }

    fun readDeviceSupportStepList() = answer { feature?.receiveDeviceSupportStepList(ArrayList(SUPPORT_STEPS)) }

    fun readCKDeviceGuid() = answer { otaGuid?.receiveCKDeviceGuid(GUID) }

    fun startOtaUpgrade() {}

    fun cKDeviceBeforeEffect() {}

    fun cKDeviceAfterEffect() {}

    fun readDeviceBeforeKeyChangeList() = answer { readData?.receiveDeviceBeforeKeyChangeList(ArrayList(it.beforeKeys)) }

    fun readDeviceAfterKeyChangeList() = answer { readData?.receiveDeviceAfterKeyChangeList(ArrayList(it.afterKeys)) }

    fun writeDeviceKeyChangeData(beforeList: ArrayList<Int>, afterList: ArrayList<Int>) =
        change(1) { copy(beforeKeys = beforeList.toList(), afterKeys = afterList.toList()) }

    fun readDeviceRockerData() = answer { readData?.receiveDeviceRockerData(it.rocker) }

    fun writeDeviceRockerData(rockerData: String) = change(2) { copy(rocker = rockerData) }

    fun readDeviceTriggerData() = answer { readData?.receiveDeviceTriggerData(it.trigger) }

    fun writeDeviceTriggerData(triggerData: String) = change(3) { copy(trigger = triggerData) }

    fun readDeviceMotorData() = answer { readData?.receiveDeviceMotorData(it.motor) }

    fun writeDeviceMotorData(motorData: String) = change(4) { copy(motor = motorData) }

    fun readDeviceLamplightData() = answer { readData?.receiveDeviceLamplightData(it.lamplight) }

    fun writeDeviceLamplightData(lamplightData: String) = change(5) { copy(lamplight = lamplightData) }

    fun readDeviceSupportMacroList() = answer { readData?.receiveDeviceSupportMacroList(ArrayList(SUPPORT_MACROS)) }

    /** Also picks the macro that the next writeDeviceMacroData stores into. */
    fun readDeviceMacroData(macroIndex: Int) {
        change(null) { copy(macroIndex = macroIndex) }
        answer { readData?.receiveDeviceMacroData(it.macros[macroIndex] ?: "") }
    }

    fun writeDeviceMacroData(macroData: String) = change(6) { copy(macros = macros + (macroIndex to macroData)) }

    fun readDeviceSupportTurboList() =
        answer { readData?.receiveDeviceSupportTurboList(ArrayList(SUPPORT_TURBO), ArrayList(SUPPORT_AUTO)) }

    fun readDeviceTurboData() =
        answer { readData?.receiveDeviceTurboData(ArrayList(it.turboKeys), ArrayList(it.autoKeys), it.turboSpeed) }

    fun writeDeviceTurboData(turboStateList: ArrayList<Int>, autoStateList: ArrayList<Int>, turboSpeed: Int) =
        change(7) { copy(turboKeys = turboStateList.toList(), autoKeys = autoStateList.toList(), turboSpeed = turboSpeed) }

    fun readDeviceCustomData() = answer { customData?.receiveDeviceCustomData(ArrayList(it.custom)) }

    fun writeDeviceCustomData(customData: ArrayList<Int>) = change(8) { copy(custom = customData.toList()) }
}
