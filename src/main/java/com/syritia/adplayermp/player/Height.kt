/*
 * Wraps an Int height with arithmetic. Subtracting one Height from another gives a plain Int, and
 * dividing by a Float rounds up, so Height(5) / 2f is Height(3).
 */
package com.syritia.adplayermp.player

import kotlin.math.ceil

@JvmInline
value class Height (
    val value: Int
){
    operator fun plus(other: Int) = Height(value+other)
    operator fun minus(other: Int) = Height(value-other)
    operator fun plus(other: Height) = Height(value+other.value)
    operator fun minus(other: Height) = value - other.value
    operator fun div(v: Float) = Height(ceil(value/v).toInt())
}

fun Int.getAsHeight() = Height(this)
