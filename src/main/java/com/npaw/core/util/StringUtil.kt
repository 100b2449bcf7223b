package com.npaw.core.util

import com.npaw.shared.utils.StringUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns param values into the strings that are sent: maps and collections as JSON, the rest with
 * toString().
 */
object StringUtil : StringUtils {

    override fun toString(value: Any): String = when (value) {
        is String -> value
        is Map<*, *> -> toJson(value).toString()
        is Collection<*> -> JSONArray(value.map { toJsonValue(it) }).toString()
        is Array<*> -> JSONArray(value.map { toJsonValue(it) }).toString()
        else -> value.toString()
    }

    private fun toJson(map: Map<*, *>): JSONObject = JSONObject().apply {
        map.forEach { (k, v) -> if (k != null) put(k.toString(), toJsonValue(v)) }
    }

    private fun toJsonValue(value: Any?): Any? = when (value) {
        null -> JSONObject.NULL
        is Map<*, *> -> toJson(value)
        is Collection<*> -> JSONArray(value.map { toJsonValue(it) })
        else -> value
    }

    /**
     * Metrics as sent: each one wrapped as {"value": n}; null when there is none.
     */
    fun formatMetrics(metrics: Map<String, Any?>?): Map<String, Any>? =
        metrics?.filterValues { it != null }
            ?.mapValues { (_, v) -> if (v is Map<*, *> && v.containsKey("value")) v as Any else mapOf("value" to v) }
            ?.takeIf { it.isNotEmpty() }

    /**
     * A rendition name such as "1280x720@2.5Mbps" from the frame size and the bitrate in bps.
     */
    fun rendition(height: Long, width: Long, bitrate: Double): String? {
        val size = if (width > 0 && height > 0) "${width}x$height" else ""
        val rate = when {
            bitrate <= 0 || bitrate.isNaN() -> ""
            bitrate < 1e3 -> String.format(java.util.Locale.US, "%.0fbps", bitrate)
            bitrate < 1e6 -> String.format(java.util.Locale.US, "%.0fKbps", bitrate / 1e3)
            else -> String.format(java.util.Locale.US, "%.2fMbps", bitrate / 1e6)
        }
        return when {
            size.isEmpty() && rate.isEmpty() -> null
            size.isEmpty() -> rate
            rate.isEmpty() -> size
            else -> "$size@$rate"
        }
    }
}
