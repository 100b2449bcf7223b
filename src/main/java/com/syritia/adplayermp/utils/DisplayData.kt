/*
 * Carries screen metrics, scales values by its factor and exports them as a float array ordered
 * height, width, scale, inches.
 */
package com.syritia.adplayermp.utils

data class DisplayData(val heightPx: Int, val widthPx: Int, val scale: Float, val screenSizeInch: Float) {
    /**
     * Truncates: 3 at scale 1.5 is 4.5, giving 4.
     */
    fun getScaled(value: Int): Int = (value * scale).toInt()

    fun toArray() = floatArrayOf(heightPx.toFloat(), widthPx.toFloat(), scale, screenSizeInch)
}
