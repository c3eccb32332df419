/*
 * Defines shared constants for device state and event naming. The integer codes cover a device
 * going from its default state through scanning, connecting and the connection outcomes to
 * disconnect. The string names cover scan results, state changes and each kind of data received
 * from the device, including the reply after a write. The state codes are distinct and run from
 * 1000 to 1007 in the order they are declared. Each event name's string value is spelled exactly
 * like its constant, so both sides can match on the same text.
 */
package com.torrimex.doujiang.keyboard_doujiang.util

/**
 * All members are const val, so Kotlin copies their values into each caller at compile time, and a
 * changed number or string reaches other modules only after they are recompiled. Renaming a
 * constant leaves its string value alone. Editing a string without also renaming its constant
 * breaks the name-equals-value pattern that the whole list keeps. A new state code chosen from
 * 1000 to 1007 would clash with an existing state.
 */
object DjConst {

    /**
     * 默认
     */
    const val DEVICE_STATE_DEFAULT = 1000

    /**
     * 扫描中
     */
    const val DEVICE_STATE_SCANNING = 1001

    /**
     * 扫描结束
     */
    const val DEVICE_STATE_SCAN_FINISH = 1002

    /**
     * 连接中
     */
    const val DEVICE_STATE_CONNECTING = 1003

    /**
     * 连接成功
     */
    const val DEVICE_STATE_CONNECT_SUCCESS = 1004

    /**
     * 连接失败
     */
    const val DEVICE_STATE_CONNECT_FAILED = 1005

    /**
     * 连接超时
     */
    const val DEVICE_STATE_CONNECT_TIME_OUT = 1006

    /**
     * 断开连接
     */
    const val DEVICE_STATE_DISCONNECT = 1007

    /**
     * 扫描结果
     */
    const val EVENT_NAME_SCAN_RESULT = "EVENT_NAME_SCAN_RESULT"

    /**
     * 设备状态改变
     */
    const val EVENT_NAME_DEVICE_STATE = "EVENT_NAME_DEVICE_STATE"

    /**
     * 获取ckDeviceFeature设备特征
     */
    const val EVENT_NAME_RECEIVE_CKDEVICE_FEATURE = "EVENT_NAME_RECEIVE_CKDEVICE_FEATURE"

    /**
     * 获取ckDeviceIssuedKey设备下发的键值
     */
    const val EVENT_NAME_RECEIVE_CKDEVICE_ISSUED_KEY = "EVENT_NAME_RECEIVE_CKDEVICE_ISSUED_KEY"

    /**
     * 获取guide引导程序
     */
    const val EVENT_NAME_RECEIVE_CKDEVICE_GUID = "EVENT_NAME_RECEIVE_CKDEVICE_GUID"

    /**
     * 获取用户真实操作的前一步键值
     */
    const val EVENT_NAME_RECEIVE_BEFORE_KEY_CHANGE = "EVENT_NAME_RECEIVE_BEFORE_KEY_CHANGE"

    /**
     * 获取用户真实操作的后一步键值
     */
    const val EVENT_NAME_RECEIVE_AFTER_KEY_CHANGE = "EVENT_NAME_RECEIVE_AFTER_KEY_CHANGE"

    /**
     * 设备宏数据
     */
    const val EVENT_NAME_RECEIVE_MACRO = "EVENT_NAME_RECEIVE_MACRO"

    /**
     * 获取用户设备名称
     */
    const val EVENT_NAME_RECEIVE_NAME = "EVENT_NAME_RECEIVE_NAME"

    /**
     * 设备连点
     */
    const val EVENT_NAME_RECEIVE_TURBO = "EVENT_NAME_RECEIVE_TURBO"

    /**
     * 设备连点是否支持
     */
    const val EVENT_NAME_RECEIVE_SUPPORT_TURBO = "EVENT_NAME_RECEIVE_SUPPORT_TURBO"

    /**
     * 设备宏是否支持
     */
    const val EVENT_NAME_RECEIVE_SUPPORT_MACRO_LIST = "EVENT_NAME_RECEIVE_SUPPORT_MACRO_LIST"

    /**
     * 设备电池信息
     */
    const val EVENT_NAME_RECEIVE_BATTERY = "EVENT_NAME_RECEIVE_BATTERY"

    /**
     * 设备所有信息 除按键 灯光 宏数据
     */
    const val EVENT_NAME_RECEIVE_DEVICE_INFO = "EVENT_NAME_RECEIVE_DEVICE_INFO"

    /**
     * 获取设备所有按键数据
     */
    const val EVENT_NAME_RECEIVE_DEVICE_ALL_KEY = "EVENT_NAME_RECEIVE_DEVICE_ALL_KEY"

    /**
     * 写入设备数据后返回
     */
    const val EVENT_NAME_RECEIVE_WRITE_DEVICE_SUCCESS = "EVENT_NAME_RECEIVE_WRITE_DEVICE_SUCCESS"

    /**
     * 设备灯光信息
     */
    const val EVENT_NAME_RECEIVE_LAMP_LIGHT = "EVENT_NAME_RECEIVE_LAMP_LIGHT"

    /**
     * 设备自定义
     */
    const val EVENT_NAME_RECEIVE_CUSTOM = "EVENT_NAME_RECEIVE_CUSTOM"

    /**
     * 设备获取重置修复命令
     */
    const val EVENT_NAME_RECEIVE_RESET_FACTORY = "EVENT_NAME_RECEIVE_RESET_FACTORY"

    /**
     * 设备获取可调步骤集合
     */
    const val EVENT_NAME_RECEIVE_DEVICE_SUPPORT_STEP_LIST = "EVENT_NAME_RECEIVE_DEVICE_SUPPORT_STEP_LIST"

    /**
     * 传感器校准数据
     */
    const val EVENT_NAME_RECEIVE_SENSOR_CALIBRATION = "EVENT_NAME_RECEIVE_SENSOR_CALIBRATION"

    /**
     * 马达数据
     */
    const val EVENT_NAME_RECEIVE_MOTOR_DATA = "EVENT_NAME_RECEIVE_MOTOR_DATA"

    /**
     * 扳机数据
     */
    const val EVENT_NAME_RECEIVE_TRIGGER_DATA = "EVENT_NAME_RECEIVE_TRIGGER_DATA"

    /**
     * 摇杆数据
     */
    const val EVENT_NAME_RECEIVE_ROCKER_DATA = "EVENT_NAME_RECEIVE_ROCKER_DATA"

}
