/*
 * Gives every plugin test a fresh Host and helpers for reaching a running scan and a connected
 * gamepad. After each test it disconnects and releases, since BleUtils and ListenerManager are
 * singletons whose fields outlive a single test.
 */
package com.torrimex.doujiang.keyboard_doujiang

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

const val GAMEPAD = "DC:0D:11:22:33:44"

val connectTo = mapOf("macAddress" to GAMEPAD)

/**
 * data is pasted in as raw JSON, so string data must bring its own quotes. For example,
 * event("RECEIVE_BATTERY", "87") gives {"event":"EVENT_NAME_RECEIVE_BATTERY","data":87}.
 */
fun event(name: String, data: String) = """{"event":"EVENT_NAME_$name","data":$data}"""

fun state(code: Int) = event("DEVICE_STATE", "$code")

/** Each test gets the example's host: the plugin attached to the stand-in engine. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    lateinit var host: Host

    @Before
    fun attach() {
        // Robolectric hands each test a new Bluetooth adapter, while DjConnectManager keeps the
        // first it was given: let initSdk take this test's.
        ReflectionHelpers.setStaticField(DjConnectManager::class.java, "mBluetoothAdapter", null)
        host = Host()
    }

    @After
    fun detach() {
        host.call("disconnect", connectTo)
        host.call("release")
    }

    /** initSdk, Bluetooth on and a scan; gives scan's reply. */
    fun startScan(): String {
        host.call("initSdk")
        host.bluetooth(true)
        return host.call("scan")
    }

    /** A scan that finds the gamepad. */
    fun scanGamepad() {
        startScan()
        host.advertise(GAMEPAD, "Pad", -50)
    }

    /** Dart's way to a connected gamepad: connect to what the scan found. */
    fun connectGamepad() {
        scanGamepad()
        host.call("connect", connectTo)
        // Drains the connection's events so the test sees only its own.
        host.events()
    }
}
