/*
 * Stand-in for the vendor's gamepad SDK ListenerManager, which no registry serves: it holds the
 * listeners that DjDeviceManager.init sets, one of each kind, for the BleUtils stand-in to answer
 * through.
 */
package com.zhixu_gamepad.sdk.util.common

import com.zhixu_gamepad.sdk.interf.OnBleConnectListener
import com.zhixu_gamepad.sdk.interf.OnButtonStatusListener
import com.zhixu_gamepad.sdk.interf.OnReadBasicInfoListener
import com.zhixu_gamepad.sdk.interf.OnReadCustomDataListener
import com.zhixu_gamepad.sdk.interf.OnReadDataListener
import com.zhixu_gamepad.sdk.interf.OnReadFeatureListener
import com.zhixu_gamepad.sdk.interf.OnReadOtaGuidListener
import com.zhixu_gamepad.sdk.interf.OnWriteDataListener

object ListenerManager {
    internal var bleConnect: OnBleConnectListener? = null
    internal var basicInfo: OnReadBasicInfoListener? = null
    internal var feature: OnReadFeatureListener? = null
    internal var readData: OnReadDataListener? = null
    internal var writeData: OnWriteDataListener? = null
    internal var buttonStatus: OnButtonStatusListener? = null
    internal var otaGuid: OnReadOtaGuidListener? = null
    internal var customData: OnReadCustomDataListener? = null

    fun getInstance(): ListenerManager = this

    fun setOnBleConnectListener(listener: OnBleConnectListener) {
        bleConnect = listener
    }

    fun setOnReadBasicInfoListener(listener: OnReadBasicInfoListener) {
        basicInfo = listener
    }

    fun setOnChangeKeyReadFeatureListener(listener: OnReadFeatureListener) {
        feature = listener
    }

    fun setOnChangeKeyReadDataListener(listener: OnReadDataListener) {
        readData = listener
    }

    fun setOnChangeKeyWriteDataListener(listener: OnWriteDataListener) {
        writeData = listener
    }

    fun setOnButtonStatusListener(listener: OnButtonStatusListener) {
        buttonStatus = listener
    }

    fun setOnChangeKeyReadOtaGuidListener(listener: OnReadOtaGuidListener) {
        otaGuid = listener
    }

    fun setOnReadCustomDataListener(listener: OnReadCustomDataListener) {
        customData = listener
    }
}
