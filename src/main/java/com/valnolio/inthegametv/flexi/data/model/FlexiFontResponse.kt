/*
 * Holds font styling read from JSON and copies it into the domain FlexiFont. The keys class,
 * align-horizontal and align-vertical are mapped onto Kotlin property names.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiFont

/**
 * Font response model
 */
data class FlexiFontResponse(
    @SerializedName("class")
    val classId: String?,
    val size: String?,
    val weight: String?,
    val color: String?,
    val family: String?,
    @SerializedName("align-horizontal")
    val alignHorizontal: String?,
    @SerializedName("align-vertical")
    val alignVertical: String?
) {
    companion object {
        /**
         * Every field is copied one-to-one without parsing, so size, weight and alignment stay raw
         * strings and nulls pass through.
         */
        fun FlexiFontResponse.toDomain(): FlexiFont {
            return FlexiFont(
                classId = classId,
                size = size,
                weight = weight,
                color = color,
                family = family,
                alignHorizontal = alignHorizontal,
                alignVertical = alignVertical
            )
        }
    }
}
