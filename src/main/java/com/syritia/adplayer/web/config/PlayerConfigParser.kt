package com.syritia.adplayer.web.config

import org.json.JSONArray

/**
 * Returns the first element whose class is exactly T and that matches the predicate. Any exception
 * yields null.
 */
internal inline fun <reified T : Any> JSONArray.firstOrNull(predicate: (T) -> Boolean): T? {
    try {
        for (i in 0 until length()) {
            val element = get(i)

            // only elements of exactly the type T are considered
            if (element::class == T::class && predicate(element as T)) {
                return element as T
            }
        }
    } catch (t: Throwable) {
    }

    return null
}
