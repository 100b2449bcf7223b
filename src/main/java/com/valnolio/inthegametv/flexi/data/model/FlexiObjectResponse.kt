package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiObject

data class FlexiObjectResponse (
    @SerializedName("class")
    val classId: String?,
    val background: FlexiBackgroundResponse?,
    val border: FlexiBorderResponse?,
    val rect: FlexiVideoRectResponse?,
    val animations: FlexiAnimationsResponse?,
    val rows: List<FlexiRowResponse>?
) {
    companion object {
        fun toDomain(response: FlexiObjectResponse): FlexiObject =
            FlexiObject(response.classId,
                background = response.background?.let { FlexiBackgroundResponse.toObjectDomain(it) },
                border = response.border?.let { FlexiBorderResponse.toDomain(it) },
                rect = response.rect?.let { FlexiVideoRectResponse.toDomain(it) },
                animations = response.animations?.let { FlexiAnimationsResponse.toObjectDomain(it) },
                rows = response.rows?.map { FlexiRowResponse.toDomain(it) } ?: emptyList(),
        )
    }
}
