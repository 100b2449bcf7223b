/*
 * Holds a Gson-parsed video rectangle whose coordinates stay strings, and copies its fields into
 * the domain FlexiVideoRect.
 */
package com.valnolio.inthegametv.flexi.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect

@Keep
data class FlexiVideoRectResponse(
    @SerializedName("class")
    val classId: String?,
    val x: String?,
    val y: String?,
    val width: String?,
    val height: String?
) {
    companion object {
        /**
         * No parsing or defaults are applied, so null or non-numeric values pass through as they
         * are.
         */
        fun toDomain(response: FlexiVideoRectResponse): FlexiVideoRect {
            return FlexiVideoRect(response.classId, response.x, response.y, response.width, response.height)
        }
    }
}
