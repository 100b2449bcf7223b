package com.npaw.core.util.extensions

/**
 * Puts each entry of [other] whose key is not in this map yet.
 */
fun <K, V> MutableMap<K, V>.putAllIfAbsent(other: Map<out K, V>) {
    other.forEach { (k, v) -> if (!containsKey(k)) put(k, v) }
}
