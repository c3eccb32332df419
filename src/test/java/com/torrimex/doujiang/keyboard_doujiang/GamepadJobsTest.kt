/*
 * Checks each gamepad command the plugin exposes, following it from a Dart call on the method
 * channel to the event sent back. The expected values come from what BleUtils does. Every test
 * first reaches a connected gamepad through connectGamepad, which also drains the connection's
 * events. It then runs a batch of calls, each of which must answer "true", and only after the
 * whole batch lets the main looper run. BleUtils posts each answer in call order, so the expected
 * lists follow the calls, and calls whose BleUtils methods answer nothing leave no entry.
 */
package com.torrimex.doujiang.keyboard_doujiang

import com.zhixu_gamepad.sdk.util.common.BleUtils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The jobs that talk to a connected gamepad, each through the plugin's channel. */
class GamepadJobsTest : HostTest() {
    /**
     * Event for a successful write. The number is the one BleUtils passes for each kind of write,
     * from 1 for a key change up to 8 for custom data.
     */
    private fun written(function: Int) = event("RECEIVE_WRITE_DEVICE_SUCCESS", "$function")

    /** Calls each method in turn; gives the events that they sent. */
    private fun calls(vararg methods: Pair<String, Any?>): List<Any?> {
        // Replies are checked as the calls go, but events are collected once at the end, so a
        // write's success event still comes before the read that follows it.
        for ((method, arguments) in methods) assertEquals("true", host.call(method, arguments))
        return host.events()
    }

    @Test
    fun deviceFacts() {
        connectGamepad()
        // Every value is a fixed constant of BleUtils; the key list is 1 to 16, written out as
        // [1,2,...,16].
        assertEquals(
            listOf(
                event("RECEIVE_DEVICE_INFO", """{"vid":"4A44","pid":"0102","version":"1.0.3","mode":0}"""),
                event("RECEIVE_NAME", "\"Doujiang Pad\""),
                event("RECEIVE_BATTERY", "87"),
                event("RECEIVE_CKDEVICE_FEATURE", "\"0F03\""),
                event("RECEIVE_CKDEVICE_GUID", "\"6a1f3c2e-8d4b-4e7a-9c15-2b7d0e5f4a91\""),
                event("RECEIVE_DEVICE_ALL_KEY", (1..16).joinToString(",", "[", "]")),
                event("RECEIVE_DEVICE_SUPPORT_STEP_LIST", "[1,2,4,8]")
            ),
            calls(
                "readDeviceInfo" to null, "readDeviceName" to null, "readBattery" to null, "readCKDeviceFeature" to null,
                "readCKDeviceGuid" to null, "readDeviceAllKeyList" to null, "readDeviceSupportStepList" to null
            )
        )
    }

    @Test
    fun maintenance() {
        connectGamepad()
        // startOtaUpgrade answers "true" but has an empty body in BleUtils, so only two events
        // come back.
        assertEquals(
            listOf(event("RECEIVE_SENSOR_CALIBRATION", "12"), event("RECEIVE_RESET_FACTORY", "true")),
            calls("sensorCalibration" to null, "resetFactory" to null, "startOtaUpgrade" to null)
        )
    }

    @Test
    fun modes() {
        connectGamepad()
        // Only the mode is filled in, through %d, so the two expected events differ in mode alone.
        val info = """{"vid":"4A44","pid":"0102","version":"1.0.3","mode":%d}"""
        // testMode changes only the mode and sends nothing. The next readDeviceInfo shows 3;
        // exitTestMode sets mode 0 through enterCKDeviceTestMode(0), so the last read shows 0.
        assertEquals(
            listOf(event("RECEIVE_DEVICE_INFO", info.format(3)), event("RECEIVE_DEVICE_INFO", info.format(0))),
            calls("testMode" to mapOf("mode" to 3), "readDeviceInfo" to null, "exitTestMode" to null, "readDeviceInfo" to null)
        )
        // Of these four calls only one event comes back: the battery of 87 that BleUtils sends
        // from enterCKDeviceOperationMode. Its exit and the two effect methods have empty bodies.
        assertEquals(
            listOf(event("RECEIVE_BATTERY", "87")),
            calls("editMode" to null, "exitEitMode" to null, "cKDeviceBeforeEffect" to null, "cKDeviceAfterEffect" to null)
        )
    }

    @Test
    fun keyRemapping() {
        connectGamepad()
        // The first inner list becomes the before-keys and the second the after-keys, so the two
        // reads give [1,2] and [2,1].
        assertEquals(
            listOf(written(1), event("RECEIVE_BEFORE_KEY_CHANGE", "[1,2]"), event("RECEIVE_AFTER_KEY_CHANGE", "[2,1]")),
            calls(
                "writeDeviceKeyChangeData" to mapOf("list" to arrayListOf(arrayListOf(1, 2), arrayListOf(2, 1))),
                "readDeviceBeforeKeyChange" to null, "readDeviceAfterKeyChange" to null
            )
        )
    }

    @Test
    fun rockerTriggerMotorAndLamplight() {
        connectGamepad()
        // The writes are confirmed with success numbers 2 to 5 in turn, and each read returns the
        // text written just before it.
        assertEquals(
            listOf(
                written(2), event("RECEIVE_ROCKER_DATA", "\"r1\""), written(3), event("RECEIVE_TRIGGER_DATA", "\"t1\""),
                written(4), event("RECEIVE_MOTOR_DATA", "\"m1\""), written(5), event("RECEIVE_LAMP_LIGHT", "\"l1\"")
            ),
            calls(
                "writeDeviceRockerData" to mapOf("data" to "r1"), "readDeviceRockerData" to null,
                "writeDeviceTriggerData" to mapOf("data" to "t1"), "readDeviceTriggerData" to null,
                "writeDeviceMotorData" to mapOf("data" to "m1"), "readDeviceMotorData" to null,
                "writeDeviceLamplightData" to mapOf("data" to "l1"), "readDeviceLamplightData" to null
            )
        )
    }

    @Test
    fun macrosAreKeptPerIndex() {
        connectGamepad()
        // readDeviceMacroData also selects the macro slot. Reading index 2 (still empty, so "")
        // makes the write of "A,B" land in slot 2. Reading slot 1 then gives "" and slot 2 gives
        // "A,B".
        assertEquals(
            listOf(
                event("RECEIVE_SUPPORT_MACRO_LIST", "[0,1,2]"), event("RECEIVE_MACRO", "\"\""), written(6),
                event("RECEIVE_MACRO", "\"\""), event("RECEIVE_MACRO", "\"A,B\"")
            ),
            calls(
                "readDeviceSupportMacroList" to null, "readDeviceMacroData" to mapOf("macroIndex" to 2),
                "writeDeviceMacroData" to mapOf("data" to "A,B"), "readDeviceMacroData" to mapOf("macroIndex" to 1),
                "readDeviceMacroData" to mapOf("macroIndex" to 2)
            )
        )
    }

    @Test
    fun turbo() {
        connectGamepad()
        // The support lists are BleUtils' turbo keys 1 to 4 and auto keys 1 and 2. The turbo read
        // returns the two written lists followed by the speed: [[3],[1,2],6].
        assertEquals(
            listOf(event("RECEIVE_SUPPORT_TURBO", "[[1,2,3,4],[1,2]]"), written(7), event("RECEIVE_TURBO", "[[3],[1,2],6]")),
            calls(
                "readDeviceSupportTurboList" to null,
                "writeDeviceTurboData" to mapOf("list" to arrayListOf(arrayListOf(3), arrayListOf(1, 2)), "turboSpeed" to 6),
                "readDeviceTurboData" to null
            )
        )
    }

    @Test
    fun customData() {
        connectGamepad()
        // The custom list is stored and read back unchanged, after success number 8.
        assertEquals(
            listOf(written(8), event("RECEIVE_CUSTOM", "[7,8,9]")),
            calls("writeDeviceCustomData" to mapOf("list" to arrayListOf(7, 8, 9)), "readDeviceCustomData" to null)
        )
    }

    @Test
    fun keyPressesReachDart() {
        connectGamepad()
        // pressKeys goes straight to BleUtils, as a press on the gamepad itself would, not through
        // a channel call.
        BleUtils.getInstance().pressKeys(arrayListOf(1, 5))
        // events() runs the looper, which delivers the press BleUtils posted.
        assertEquals(listOf(event("RECEIVE_CKDEVICE_ISSUED_KEY", "[1,5]")), host.events())
    }

    @Test
    fun commandsWithoutAConnectedGamepadSendNothing() {
        // initSdk without a connect leaves BleUtils with no device, so answer and change drop
        // everything.
        host.call("initSdk")
        // The calls still answer "true"; only the events are missing.
        assertEquals(listOf<Any?>(), calls("readDeviceInfo" to null, "writeDeviceRockerData" to mapOf("data" to "r1")))
    }
}
