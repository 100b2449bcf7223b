/*
 * Formats point amounts as short strings, dividing by a thousand, million or billion and appending
 * K, M or B. Both public entry points share one lazily built formatter and the qualifier lookup.
 */
package com.valnolio.inthegametv.utils

import java.math.RoundingMode
import java.text.NumberFormat
import kotlin.ranges.ClosedFloatingPointRange

object PointUtils {

    /**
     * FLOOR truncates, so 1.99 prints as "1.9"; separators follow the default locale.
     */
    private val formatter: NumberFormat by lazy {
        NumberFormat.getNumberInstance().apply {
            maximumFractionDigits = 1
            minimumFractionDigits = 0
            roundingMode = RoundingMode.FLOOR
        }
    }

    fun formatPoints(points: Double): String {
        return points.formatNumberValue()
    }

    fun Double.formatWagerPoints(): String {
        return this.formatNumberValue()
    }

    private fun Double.formatNumberValue(): String {
        val qualifier = NumberQualifier.valueOfNumber(this)
        return formatter.format(this / qualifier.divider) + qualifier.qualifierName
    }

    private enum class NumberQualifier(
        private val range: ClosedFloatingPointRange<Double>,
        val divider: Int,
        val qualifierName: String
    ) {
        K(1000.0..999999.9, 1000, "K"),
        M(1000000.0..999999999.9, 1000000, "M"),
        B(1000000000.0..Double.MAX_VALUE, 1000000000, "B"),
        NONE(0.0..9999.9, 1, "");

        companion object {
            fun valueOfNumber(number: Double): NumberQualifier {
                // Entries are checked in declaration order, so K wins NONE's overlapping range,
                // and values below 1000, including negatives, fall back to NONE. Example: 1234.5
                // matches K, 1234.5 / 1000 = 1.2345, floored to "1.2", giving "1.2K".
                return NumberQualifier.values().firstOrNull { it.range.contains(number) } ?: NONE
            }
        }
    }

}
