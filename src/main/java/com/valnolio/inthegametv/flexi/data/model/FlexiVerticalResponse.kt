/*
 * Converts a parsed vertical block, a class plus an optional video rect, into the domain
 * FlexiVertical.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiVertical

data class FlexiVerticalResponse(
    @SerializedName("class")
    val classId: String?,
    val rect: FlexiVideoRectResponse?
) {
    companion object {
        fun toDomain(vertical: FlexiVerticalResponse): FlexiVertical {
            // A missing rect stays null rather than being converted.
            return FlexiVertical(
                classId = vertical.classId,
                rect = vertical.rect?.let { FlexiVideoRectResponse.toDomain(it) }
            )
        }
    }
}
