/*
 * Pins down GsonUtil's contract. Null, empty or malformed input gives null instead of throwing.
 * Objects, arrays and maps parse into typed results, and formatJson pretty-prints with two-space
 * indents.
 */
package com.torrimex.doujiang.keyboard_doujiang.util

import com.torrimex.doujiang.keyboard_doujiang.bean.EventBean

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GsonUtilTest {
    @Test
    fun nullOrEmptyInputGivesNull() {
        assertNull(GsonUtil.toJson(null))
        assertNull(GsonUtil.fromJson("", EventBean::class.java))
        assertNull(GsonUtil.fromJsonArray(null, EventBean::class.java))
        assertNull(GsonUtil.fromJsonToMap("", String::class.java, Integer::class.java))
        assertNull(GsonUtil.formatJson(null))
    }

    @Test
    fun malformedJsonGivesNull() {
        assertNull(GsonUtil.fromJson("{\"event\":", EventBean::class.java))
        assertNull(GsonUtil.fromJsonArray("[{]", EventBean::class.java))
        assertNull(GsonUtil.fromJsonToMap("{\"a\":[}", String::class.java, Integer::class.java))
        assertNull(GsonUtil.formatJson("{\"a\""))
    }

    @Test
    fun jsonBuildsTypedResults() {
        val bean = EventBean("EVENT_NAME_RECEIVE_NAME", "Pad")
        assertEquals(bean, GsonUtil.fromJson(GsonUtil.toJson(bean), EventBean::class.java))
        assertEquals(listOf(bean), GsonUtil.fromJsonArray("[${GsonUtil.toJson(bean)}]", EventBean::class.java))
        // Integer::class.java makes the value an Integer, which equals Kotlin's 1 in the expected
        // map.
        assertEquals(mapOf("a" to 1), GsonUtil.fromJsonToMap("{\"a\":1}", String::class.java, Integer::class.java))
    }

    @Test
    fun formatJsonIndentsAndKeepsNumbers() {
        // 9007199254740993 is 2^53 + 1, which a Double cannot hold exactly, so it must come back
        // digit for digit; 2.5 stays 2.5.
        assertEquals("{\n  \"a\": 9007199254740993,\n  \"b\": [\n    2.5\n  ]\n}", GsonUtil.formatJson("{\"a\":9007199254740993, \"b\":[2.5]}"))
    }
}
