/*
 * Holds a border config read with Gson, where the JSON key "class" fills classId. The single
 * mapper copies it field by field onto FlexiBorder.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiBorder

/**
 * Response model for border configuration
 */
data class FlexiBorderResponse(
    @SerializedName("class")
    val classId: String?,
    val color: String,
    val opacity: String?,
    val radius: String
) {
    companion object {
        /**
         * Maps FlexiBorderResponse to FlexiBorder domain model
         */
        fun FlexiBorderResponse.toDomain(): FlexiBorder {
            // classId and opacity may be null and pass through as is. color and radius are
            // declared non-null and are copied without any conversion.
            return FlexiBorder(
                classId = classId,
                color = color,
                opacity = opacity,
                radius = radius
            )
        }
    }
}
