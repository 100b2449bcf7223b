package com.syritia.adplayer.utils

/**
 * A copy of this list, safe to go through while the list changes.
 */
internal fun <T> List<T>.copyOf(): List<T> = toList()

internal fun <T> Collection<T>.copyOf(): List<T> = toList()

internal fun <K, V> Map<K, V>.copyOf(): Map<K, V> = toMap()

/**
 * A copy of this map that can be changed without changing this one.
 */
internal fun <K, V> mutableCopyOf(map: Map<K, V>): MutableMap<K, V> = map.toMutableMap()
