/*
 * Keeps one Bluetooth adapter and runs a single low-latency LE scan, collecting named devices
 * whose address starts with either prefix supplied by BleUtils. init must run before startScanBle,
 * or no scan starts and nothing is reported. Each matching advertisement updates a map keyed by
 * address, and the whole map is then passed to the stored callback. stopScanBle ends the scan, and
 * onDestroy also drops the callback and the results.
 */
package com.torrimex.doujiang.keyboard_doujiang

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.collection.ArrayMap

import com.torrimex.doujiang.keyboard_doujiang.bean.BlueToothDeviceInfo
import com.zhixu_gamepad.sdk.util.common.BleUtils

import java.util.ArrayList

@SuppressLint("StaticFieldLeak", "MissingPermission")
object DjConnectManager {
    private const val TAG: String = "DjConnectManager"
    /**
     * 10 Seconds.
     */
    const val SCAN_PERIOD: Long = 10000

    /**
     * Set only when a scan really starts, so stopScan is only issued for a running scan and a
     * second start is ignored.
     */
    private var mScanning: Boolean = false
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mScanResultCallback: ((ArrayMap<String, BlueToothDeviceInfo>) -> Unit)? = null
    /**
     * Keyed by MAC address, so repeated advertisements from one device replace its entry with the
     * latest RSSI instead of adding duplicates.
     */
    private val _scanDeviceMap = ArrayMap<String, BlueToothDeviceInfo>()
    val isScanning: Boolean
        get() = mScanning

    // Returns the first scanned device whose MAC address matches, or null.
    val scannedDeviceByAddress: (String)-> BlueToothDeviceInfo? = { macAddress: String ->
        _scanDeviceMap.values.firstOrNull { it.macAddress == macAddress }
    }

    fun init(ctx: Context) {
        getBleAdapter(ctx)
    }

    fun onDestroy() {
        stopScanBle()
        mScanResultCallback = null
        _scanDeviceMap.clear()
    }

    private fun getBleAdapter(ctx: Context) {
        // The adapter is fetched once, so later init calls reuse the first one.
        if (null != mBluetoothAdapter) {
            return
        }
        val mBluetoothManager: BluetoothManager = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = mBluetoothManager.adapter
    }

    /**
     * 蓝牙扫描回调
     */
    private val mScanCallback = @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    object : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            if (device?.name == null) {
                return
            }

            if (device.address.startsWith(BleUtils.getInstance().directModeAddress) ||
                device.address.startsWith(BleUtils.getInstance().switchAddress)) {
                _scanDeviceMap[device.address] = BlueToothDeviceInfo(device.address, device.name, result.rssi, device)
                mScanResultCallback?.let {
                    // The callback receives the live map itself, not a snapshot, so later scan
                    // results change what it holds.
                    it(_scanDeviceMap)
                }
            }
        }
    }

    /**
     * Starts a low-latency BLE scan without filters; results are filtered
     * by address prefix in the scan callback.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun startScanBle(scanResultCallback: ((ArrayMap<String, BlueToothDeviceInfo>) -> Unit)?) {
        // Stored before the guards, so a call made during a running scan swaps in the new callback
        // without restarting the scan.
        mScanResultCallback = scanResultCallback
        if (mBluetoothAdapter == null || !mBluetoothAdapter!!.isEnabled) {
            return
        }
        if (mScanning) {
            return
        }
        // Results are cleared only when a new scan starts, so they remain after stopScanBle until
        // the next start or onDestroy.
        _scanDeviceMap.clear()
        mScanning = true
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        // An empty filter list lets every advertisement through, and onScanResult applies the
        // address check.
        val filters: MutableList<ScanFilter> = ArrayList()
        mBluetoothAdapter!!.bluetoothLeScanner.startScan(filters, settings, mScanCallback)
    }

    /**
     * 停止扫描
     */
    fun stopScanBle() {
        if (mScanning) {
            mScanning = false
            mBluetoothAdapter?.bluetoothLeScanner?.stopScan(mScanCallback)
        }
    }
}
