/*
 * Wraps an Int width with a divide that rounds up, plus Int-to-Width converters. The Float
 * converter truncates, so 2.9f becomes Width(2).
 */
package com.syritia.adplayermp.player

import kotlin.math.ceil

@JvmInline
value class Width (
    val value: Int
){
    operator fun div(v: Float) = Width(ceil(value/v).toInt())
}

fun getAsWidth(value: Int) = Width(value)

fun getAsWidth(value: Float) = Width(value.toInt())

@JvmName("intAsWidth")
fun Int.getAsWidth() = Width(this)

val Int.asWidth: Width
    @JvmName("intToWidth") get() = Width(this)
