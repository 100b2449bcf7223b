/*
 * Moshi shorthands that choose the adapter from the reified type's class, so generic type
 * arguments are erased and only the raw class is used.
 */
package com.npaw.core.util.extensions

import com.squareup.moshi.Moshi
import java.io.IOException

val CORE_MOSHI: Moshi = Moshi.Builder().build()

inline fun <reified T> Moshi.toJson(data: T?): String = adapter(T::class.java).toJson(data)
inline fun <reified T> Moshi.fromJsonOrThrow(json: String): T = adapter(T::class.java).fromJson(json) ?: throw IOException("Moshi could not parse $json")
/**
 * Returns null on any failure, whether malformed JSON or a literal null.
 */
inline fun <reified T> Moshi.fromJsonOrNull(json: String): T? = runCatching { adapter(T::class.java).fromJson(json) ?: throw IOException("Moshi could not parse $json") }.getOrNull()
