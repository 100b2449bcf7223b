/*
 * Converts a parsed portrait payload into FlexiPortrait, turning the raw type string into a
 * FlexiPortraitType and mapping the vertical block.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.valnolio.inthegametv.flexi.domain.model.FlexiPortraitType.Companion.asPortraitType
import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiPortrait
import com.valnolio.inthegametv.flexi.domain.model.FlexiPortraitType

data class FlexiPortraitResponse(
    @SerializedName("class")
    val classId: String?,
    val type: String?,
    val vertical: FlexiVerticalResponse?
) {
    companion object {
        /**
         * The type string may be null, so asPortraitType must cope with a null receiver. A missing
         * vertical simply stays null.
         */
        fun toDomain(response: FlexiPortraitResponse): FlexiPortrait =
            FlexiPortrait(response.classId,
                type = response.type.asPortraitType(),
                vertical = response.vertical?.let { FlexiVerticalResponse.toDomain(it) }
            )
    }
}
