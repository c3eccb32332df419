/*
 * Checks the plugin's channel surface. This covers replies to plain method calls and the
 * DEVICE_STATE and SCAN_RESULT events sent by scanning, connecting, disconnecting and release. It
 * also covers the cases where nothing at all may be sent.
 */
package com.torrimex.doujiang.keyboard_doujiang

import org.junit.Assert.assertEquals
import org.junit.Test

class KeyboardDoujiangPluginTest : HostTest() {
    @Test
    fun getPlatformVersionAnswersAndroidsRelease() {
        assertEquals("Android 15", host.call("getPlatformVersion"))
    }

    @Test
    fun unknownMethodAnswersNotImplemented() {
        // The expected reply is notImplemented, not an error string.
        assertEquals("notImplemented", host.call("vibrate"))
    }

    @Test
    fun scanSendsScanningThenGamepadsByMac() {
        assertEquals("true", startScan())
        // Right after scan the only event is state 1001; found devices come later, one per
        // advertisement.
        assertEquals(listOf(state(1001)), host.events())
        host.advertise(GAMEPAD, "Pad", -50)
        // The data maps each MAC to that device's address, name and RSSI.
        assertEquals(
            listOf("""{"event":"EVENT_NAME_SCAN_RESULT","data":{"$GAMEPAD":{"macAddress":"$GAMEPAD","deviceName":"Pad","rssi":-50}}}"""),
            host.events()
        )
    }

    @Test
    fun stopScanSendsScanFinished() {
        startScan()
        // Drains scan's own events so that only stopScan's remain.
        host.events()
        host.call("stopScan")
        assertEquals(listOf(state(1002)), host.events())
    }

    @Test
    fun connectToScannedGamepadSendsConnectingThenConnected() {
        scanGamepad()
        host.events()
        host.call("connect", connectTo)
        assertEquals(listOf(state(1003), state(1004)), host.events())
    }

    @Test
    fun isConnectAnswersWhetherTheGamepadIsConnected() {
        assertEquals("false", host.call("isConnect"))
        connectGamepad()
        assertEquals("true", host.call("isConnect"))
    }

    @Test
    fun disconnectSendsDisconnected() {
        connectGamepad()
        host.call("disconnect", connectTo)
        assertEquals(listOf(state(1007)), host.events())
        assertEquals("false", host.call("isConnect"))
    }

    @Test
    fun releaseForgetsScannedGamepads() {
        scanGamepad()
        host.call("release")
        host.events()
        // This address was scanned before release, yet connect now gives 1005. That is the same
        // state as connecting to an address never scanned at all.
        host.call("connect", connectTo)
        assertEquals(listOf(state(1005)), host.events())
    }

    @Test
    fun scanLeavesOutOtherAddressesAndNamelessDevices() {
        startScan()
        host.events()
        // Two advertisements that must produce no scan event: this address, which lacks the
        // gamepad's DC:0D: prefix, and the gamepad without a name.
        host.advertise("12:34:56:78:9A:BC", "Headphones", -60)
        host.advertise(GAMEPAD, null, -50)
        assertEquals(listOf<Any?>(), host.events())
    }

    @Test
    fun unknownGamepadsAndIdleScannerAnswerNothingButAFailedConnect() {
        host.call("initSdk")
        host.call("stopScan")
        host.call("disconnect", connectTo)
        assertEquals(listOf<Any?>(), host.events())
        host.call("connect", connectTo)
        assertEquals(listOf(state(1005)), host.events())
    }

    @Test
    fun scanWithBluetoothOffFindsNothing() {
        host.call("initSdk")
        host.call("scan")
        host.advertise(GAMEPAD, "Pad", -50)
        // Bluetooth is never switched on here, so the advertisement yields no SCAN_RESULT.
        assertEquals(listOf(state(1001)), host.events())
    }
}
