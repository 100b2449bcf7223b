/*
 * Wraps an org.json object with typed lookups: the default-taking and OrNull getters never throw,
 * and a missing key or a value that fails conversion gives the default or null. getJson and
 * getJsonArray throw when the key is absent or holds the wrong type. Nested results are wrapped
 * again, so callers stay on this API while walking a tree. toString builds a JSON-like text by
 * hand from the keys.
 */
package com.syritia.adplayermp.platform

import java.util.Arrays

import org.json.JSONObject

class PlatformJson(private val jsonObject: JSONObject) {
    /**
     * Parsing happens here, so malformed text throws from the constructor rather than from the
     * getters.
     */
    constructor(rawData: String) : this(JSONObject(rawData))

    /**
     * A present key whose value can't be converted, such as a nested object or JSON null, falls
     * into the catch and returns default.
     */
    fun getLong(key: String, default: Long): Long {
        if (!jsonObject.has(key)) {
            return default
        } else {
            var v = default
            try {
                v = jsonObject.getLong(key)
            } catch (_: Throwable) {}
            return v
        }
    }

    fun getInt(key: String, default: Int): Int {
        if (!jsonObject.has(key)) {
            return default
        } else {
            var v = default
            try {
                v = jsonObject.getInt(key)
            } catch (_: Throwable) {}
            return v
        }
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        if (!jsonObject.has(key)) {
            return default
        } else {
            var v = default
            try {
                v = jsonObject.getBoolean(key)
            } catch (_: Throwable) {}
            return v
        }
    }

    fun getString(key: String, default: String): String {
        if (!jsonObject.has(key)) {
            return default
        } else {
            var v = default
            try {
                v = jsonObject.getString(key)
            } catch (_: Throwable) {}
            return v
        }
    }

    fun getDouble(key: String, default: Double): Double {
        if (!jsonObject.has(key)) {
            return default
        } else {
            var v = default
            try {
                v = jsonObject.getDouble(key)
            } catch (_: Throwable) {}
            return v
        }
    }

    /**
     * Throws from org.json when the key is absent or holds no array; getJsonArrayOrNull returns
     * null in those cases.
     */
    fun getJsonArray(key: String): PlatformJsonArray {
        return PlatformJsonArray(jsonObject.getJSONArray(key))
    }

    fun getJsonArrayOrNull(key: String): PlatformJsonArray? {
        if (!jsonObject.has(key)) {
            return null
        } else {
            var v: PlatformJsonArray? = null
            try {
                v = PlatformJsonArray(jsonObject.getJSONArray(key))
            } catch (_: Throwable) {}
            return v
        }
    }

    fun getJson(key: String): PlatformJson {
        return PlatformJson(jsonObject.getJSONObject(key))
    }

    fun getJsonOrNull(key: String): PlatformJson? {
        if (!jsonObject.has(key)) {
            return null
        } else {
            var v: PlatformJson? = null
            try {
                v = PlatformJson(jsonObject.getJSONObject(key))
            } catch (_: Throwable) {}
            return v
        }
    }

    /**
     * Unlike getLong, a present but unconvertible value gives the library's opt fallback, not
     * null; null here only means the key is absent.
     */
    fun getLongOrNull(key: String): Long? {
        if (!jsonObject.has(key)) return null
        return jsonObject.optLong(key)
    }

    fun getIntOrNull(key: String): Int? {
        if (!jsonObject.has(key)) return null
        return jsonObject.optInt(key)
    }

    fun getBooleanOrNull(key: String): Boolean? {
        if (!jsonObject.has(key)) return null
        return jsonObject.optBoolean(key)
    }

    fun getStringOrNull(key: String): String? {
        if (!jsonObject.has(key)) return null
        return jsonObject.optString(key)
    }

    fun getDoubleOrNull(key: String): Double? {
        if (!jsonObject.has(key)) return null
        return jsonObject.optDouble(key)
    }

    override fun toString(): String {
        val sb = StringBuilder("{")
        // Each entry ends with a comma, so {"a":1} first builds {"a": 1, and the trailing comma is
        // removed below.
        for (key in jsonObject.keys()) {
            val value = jsonObject[key]
            sb.append("\"$key\": ${valueToString(value)},")
        }
        // A length of 1 means only the opening brace, so an empty object stays {} instead of
        // losing its brace.
        if (sb.length > 1) {
            sb.deleteCharAt(sb.length - 1)
        }
        sb.append("}")
        return sb.toString()
    }

    /**
     * Strings are wrapped in quotes as they are; other values use their own toString.
     */
    private fun valueToString(value: Any?): String {
        return if (value is String) "\"$value\"" else if (value is Array<*>) Arrays.toString(value) else value.toString()
    }
}
