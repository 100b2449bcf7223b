/*
 * Holds one avatar entry as read by Gson and converts it, alone or as a list, into domain Avatar
 * objects field by field.
 */
package com.valnolio.inthegametv.data

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.domain.model.Avatar

data class AvatarResponse(
        val name: String?,
        val shortcut: String?,
        val thumbnail: String,
        @SerializedName("item_order")
        val itemOrder: Int) {

    companion object {
        fun toDomain(response: AvatarResponse): Avatar =
                Avatar(response.name, response.shortcut, response.thumbnail, response.itemOrder)

        fun toDomain(responses: List<AvatarResponse>?): List<Avatar> =
                responses?.let { it.map { toDomain(it) } } ?: emptyList()
    }
}
