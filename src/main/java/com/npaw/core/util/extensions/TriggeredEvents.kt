package com.npaw.core.util.extensions

import com.npaw.core.util.NPAWUtil

/**
 * Puts [params] in this map and, unless they name it already, the trace of what triggered the
 * event ([depth] frames further out) as "triggeredEvents".
 */
fun <M : MutableMap<String, String>> M.addTriggeredEvents(params: Map<String, String>, depth: Int): M {
    putAll(params)
    if (!containsKey("triggeredEvents")) {
        NPAWUtil.getTriggeredEventTrace(depth)?.let { put("triggeredEvents", it) }
    }
    return this
}
