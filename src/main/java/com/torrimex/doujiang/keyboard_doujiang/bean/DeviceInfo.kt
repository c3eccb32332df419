/*
 * Holds a device's nullable vid, pid and version plus mode.
 */
package com.torrimex.doujiang.keyboard_doujiang.bean

data class DeviceInfo(
    val vid: String?,
    val pid: String?,
    val version: String?,
//    设备模式
    val mode: Int,
)
