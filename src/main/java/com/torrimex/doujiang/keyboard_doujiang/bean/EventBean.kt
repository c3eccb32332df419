/*
 * Pairs an event name with a nullable payload of any type.
 */
package com.torrimex.doujiang.keyboard_doujiang.bean

data class EventBean(
    val event: String,
    val data: Any?,
)
