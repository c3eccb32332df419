/*
 * Converts between objects and JSON text through one shared Gson instance. The parsing methods
 * return null for null or empty text, and toJson returns null for a null object. Every method also
 * returns null when Gson throws JsonSyntaxException, after printing its stack trace, and it
 * rethrows any other exception unchanged.
 */
package com.torrimex.doujiang.keyboard_doujiang.util

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

object GsonUtil {

    private val gson = Gson()
    /**
     * Derived from gson with newBuilder, so it has the same settings and differs only in indented
     * output.
     */
    private val prettyGson = gson.newBuilder().setPrettyPrinting().create()

    fun toJson(obj: Any?): String? = if (obj == null) null else runCatching { gson.toJson(obj) }.getOrElse {
        when (it) {
            is JsonSyntaxException -> it.printStackTrace()
            else -> throw it
        }
        null
    }

    fun <T> fromJson(json: String?, classOfT: Class<T>?): T? {
        return if (json.isNullOrEmpty()) null else runCatching {
            gson.fromJson(
                json, classOfT
            )
        }.getOrElse {
            when (it) {
                is JsonSyntaxException -> it.printStackTrace()
                else -> throw it
            }
            null
        }
    }

    /**
     * Nothing checks that typeOfT matches T, so a wrong Type fails only later, with a
     * ClassCastException where the result is used.
     */
    fun <T> fromJson(json: String?, typeOfT: Type?): T? {
        return if (json.isNullOrEmpty()) null else runCatching {
            gson.fromJson<T>(
                json, typeOfT
            )
        }.getOrElse {
            when (it) {
                is JsonSyntaxException -> it.printStackTrace()
                else -> throw it
            }
            null
        }
    }

    fun <T> fromJsonArray(jsonArray: String?, classOfT: Class<T>): List<T>? {
        return if (jsonArray.isNullOrEmpty()) null else runCatching {
            val type = TypeToken.getParameterized(List::class.java, classOfT).type
            gson.fromJson<List<T>>(jsonArray, type)
        }.getOrElse {
            when (it) {
                is JsonSyntaxException -> it.printStackTrace()
                else -> throw it
            }
            null
        }
    }

    fun <K, V> fromJsonToMap(json: String?, keyClass: Class<K>, valueClass: Class<V>?): Map<K, V>? {
        if (json.isNullOrEmpty()) return null
        return runCatching {
            // The parameterized type keeps the key and value types. With String and Int classes,
            // {"a":1} yields the Int 1, where an untyped Map would hold the Double 1.0.
            val type = TypeToken.getParameterized(
                Map::class.java, keyClass, valueClass
            ).type
            gson.fromJson<Map<K, V>?>(json, type)
        }.getOrElse {
            when (it) {
                is JsonSyntaxException -> it.printStackTrace()
                else -> throw it
            }
            null
        }
    }

    fun formatJson(json: String?): String? {
        if (json.isNullOrEmpty()) return null
        // Parsed as a JSON tree, so numbers keep their exact text, and written indented.
        return runCatching { prettyGson.toJson(JsonParser.parseString(json)) }.getOrElse {
            when (it) {
                is JsonSyntaxException -> it.printStackTrace()
                else -> throw it
            }
            // Because getOrElse is inline, this return leaves formatJson itself and yields null,
            // like the other methods.
            return null
        }
    }

}
