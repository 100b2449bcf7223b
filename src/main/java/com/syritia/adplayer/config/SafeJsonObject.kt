package com.syritia.adplayer.config

import org.json.JSONObject

/**
 * Reads values of a JSON object, each with a default for a missing key; a value of the wrong type
 * is reported to [onError] and gives the default too.
 */
internal class SafeJsonObject(
    private val jsonObject: JSONObject,
    private val onError: (key: String, t: Throwable) -> Unit,
) {
    private inline fun <T> read(key: String, default: T, get: () -> T): T =
        if (!jsonObject.has(key)) default else try {
            get()
        } catch (t: Throwable) {
            onError(key, t)
            default
        }

    fun getString(key: String, default: String): String = read(key, default) { jsonObject.getString(key) }
    fun getLong(key: String, default: Long): Long = read(key, default) { jsonObject.getLong(key) }
    fun getInt(key: String, default: Int): Int = read(key, default) { jsonObject.getInt(key) }
    fun getBoolean(key: String, default: Boolean): Boolean = read(key, default) { jsonObject.getBoolean(key) }
    fun getFloat(key: String, default: Float): Float = read(key, default) { jsonObject.getDouble(key).toFloat() }
    fun getListOfInt(key: String, default: List<Int>): List<Int> = read(key, default) {
        jsonObject.getJSONArray(key).let { array -> List(array.length()) { array.getInt(it) } }
    }
}
