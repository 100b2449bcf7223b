/*
 * Wraps an Int kept in 0..100. The constructor throws IllegalArgumentException outside that range,
 * while every companion factory clamps first and so passes the check.
 */
package com.syritia.adplayer.utils

import kotlin.jvm.JvmInline

/**
 * Type-safe class representing a percent value for ensuring a value is a percent value.
 */
@JvmInline
value class Percent(val value: Int) {
    init {
        require(value in 0..100) { "Percent must be in range [0, 100]" }
    }

    operator fun compareTo(other: Int): Int = value.compareTo(other)

    operator fun compareTo(other: Percent): Int = value.compareTo(other.value)

    companion object {
        val ZERO = Percent(0)
        val ONE_HUNDRED = Percent(100)
        fun of(value: Int): Percent = Percent(value.coerceIn(0, 100))
        // Truncates toward zero before clamping, so 99.9 becomes 99 and -0.5 becomes 0.
        fun of(value: Float): Percent = Percent.of(value.toInt())
        // Scales in Double and then truncates, so 1 of 3 gives 33.33 and then 33. With a zero
        // denominator, a positive numerator gives 100 and 0/0 gives 0, because NaN converts to 0.
        fun ofFraction(numerator: Float, denominator: Float): Percent =
            Percent((numerator.toDouble() * 100 / denominator).toInt().coerceIn(0, 100))
        fun ofFraction(numerator: Int, denominator: Int): Percent =
            Percent.ofFraction(numerator.toFloat(), denominator.toFloat())
    }
}
