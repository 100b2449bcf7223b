package com.syritia.adplayer.utils

/**
 * A copy of this list, safe to go through while the list changes.
 */
internal fun <T> List<T>.copyOf(): List<T> = toList()

/**
 * A copy of this map that can be changed without changing this one.
 */
internal fun <K, V> mutableCopyOf(map: Map<K, V>): MutableMap<K, V> = map.toMutableMap()
