/*
 * Holds one layout column: the "class" JSON key, a width string and an optional element. It maps
 * the column onto FlexiColumn, converting the element too.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.data.model.FlexiElementResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumn

/**
 * Response model for a column
 */
class FlexiColumnResponse(
    @SerializedName("class")
    val classId: String?,
    val width: String?,
    val element: FlexiElementResponse?
) {
    companion object {
        /**
         * Maps FlexiColumnResponse to FlexiColumn domain model
         */
        fun FlexiColumnResponse.toDomain(): FlexiColumn {
            return FlexiColumn(
                classId = classId,
                width = width,
                element = element?.toDomain()
            )
        }
    }
}
