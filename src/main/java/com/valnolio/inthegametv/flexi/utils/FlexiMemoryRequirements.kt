/*
 * Counts of images and fonts plus an item size in MB, scaled by the coefficient.
 */
package com.valnolio.inthegametv.flexi.utils

data class FlexiMemoryRequirements(
    val numberOfImages: Int,
    val numberOfFonts: Int,
    val mcItemSizeMb: Double,
    val mcMemoryCoefficient: Double = 1.0  // Adjustable multiplier
)
