package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.AvatarCategory

data class AvatarCategoryResponse(
        val name: String?,
        val categoryThumb: String?,
        val items: List<AvatarResponse>) {

    companion object {
        fun toDomain(response: AvatarCategoryResponse): AvatarCategory =
                AvatarCategory(response.name, response.categoryThumb,
                        AvatarResponse.toDomain(response.items))

        /**
         * A null list gives an empty list rather than null.
         */
        fun toDomain(responses: List<AvatarCategoryResponse>?): List<AvatarCategory> =
                responses?.let { it.map { toDomain(it) } } ?: emptyList()
    }
}
