/*
 * Index-based counterpart to PlatformJson over an org.json array: the default-taking and OrNull
 * getters turn an index past the end or an unconvertible element into the given default or null,
 * while getJson and getJsonArray throw. Nested elements are wrapped again, so a tree can be walked
 * by switching between the two classes.
 */
package com.syritia.adplayermp.platform

import org.json.JSONArray

class PlatformJsonArray(private val jsonArray: JSONArray) {
    constructor(str: String) : this(JSONArray(str))

    fun getLong(index: Int, default: Long): Long {
        // Only the upper bound is checked; a negative index reaches jsonArray, and the exception
        // it throws is caught, so default is still returned.
        if (index >= jsonArray.length()) {
            return default
        } else {
            var v = default
            try {
                v = jsonArray.getLong(index)
            } catch (_: Throwable) {}
            return v
        }
    }

    fun getInt(index: Int, default: Int): Int {
        if (index >= jsonArray.length()) {
            return default
        } else {
            var v = default
            try {
                v = jsonArray.getInt(index)
            } catch (_: Throwable) {}
            return v
        }
    }

    fun getBoolean(index: Int, default: Boolean): Boolean {
        if (index >= jsonArray.length()) {
            return default
        } else {
            var v = default
            try {
                v = jsonArray.getBoolean(index)
            } catch (_: Throwable) {}
            return v
        }
    }

    fun getString(index: Int, default: String): String {
        if (index >= jsonArray.length()) {
            return default
        } else {
            var v = default
            try {
                v = jsonArray.getString(index)
            } catch (_: Throwable) {}
            return v
        }
    }

    fun getDouble(index: Int, default: Double): Double {
        if (index >= jsonArray.length()) {
            return default
        } else {
            var v = default
            try {
                v = jsonArray.getDouble(index)
            } catch (_: Throwable) {}
            return v
        }
    }

    /**
     * Throws when the index is out of range or the element is not an object.
     */
    fun getJson(index: Int): PlatformJson {
        return PlatformJson(jsonArray.getJSONObject(index))
    }

    fun getJsonArray(index: Int): PlatformJsonArray {
        return PlatformJsonArray(jsonArray.getJSONArray(index))
    }

    fun size(): Int {
        return jsonArray.length()
    }

    /**
     * Delegates to getJson and swallows its exception, so a non-object element gives null just
     * like an index past the end.
     */
    fun getJsonOrNull(index: Int): PlatformJson? {
        if (index >= jsonArray.length()) {
            return null
        } else {
            var v: PlatformJson? = null
            try {
                v = getJson(index)
            } catch (_: Throwable) {}
            return v
        }
    }

    fun getJsonArrayOrNull(index: Int): PlatformJsonArray? {
        if (index >= jsonArray.length()) {
            return null
        } else {
            var v: PlatformJsonArray? = null
            try {
                v = getJsonArray(index)
            } catch (_: Throwable) {}
            return v
        }
    }

    /**
     * Uses org.json's own serialization, unlike PlatformJson, which builds its text by hand.
     */
    override fun toString(): String {
        return jsonArray.toString()
    }
}
