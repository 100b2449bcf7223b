/*
 * Builds a domain FlexiObject from a parsed object payload, converting each nested part with its
 * own mapper. Absent parts stay null, except rows, which become an empty list.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiObject
import com.valnolio.inthegametv.flexi.data.model.FlexiAnimationsResponse.Companion.toObjectDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiBackgroundResponse.Companion.toObjectDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiBorderResponse.Companion.toDomain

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
                background = response.background?.let { it.toObjectDomain() },
                border = response.border?.let { it.toDomain() },
                rect = response.rect?.let { FlexiVideoRectResponse.toDomain(it) },
                animations = response.animations?.let { it.toObjectDomain() },
                rows = response.rows?.map { FlexiRowResponse.toDomain(it) } ?: emptyList(),
        )
    }
}
