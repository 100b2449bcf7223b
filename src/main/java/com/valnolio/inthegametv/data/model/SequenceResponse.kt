/*
 * Maps sequence responses into domain Sequences, using "all" when activitiesToShow is missing.
 * Item mapping, including indexes and fallback ids, is left to SequenceItemResponse's list mapper.
 */
package com.valnolio.inthegametv.data.model

import com.valnolio.inthegametv.domain.model.Sequence

/**
 * Data classes for decoding server responses
 */
data class SequenceResponse(
    val id: String,
    val activitiesToShow: String?,
    val items: List<SequenceItemResponse>,
) {

    companion object {
        fun SequenceResponse.toDomain(): Sequence {
            return Sequence(
                id = id,
                activitiesToShow = activitiesToShow ?: "all",
                items = with(SequenceItemResponse) { items.toDomain() }
            )
        }

        /**
         * A null list stays null rather than becoming empty, so callers must handle the null
         * themselves.
         */
        fun List<SequenceResponse>?.toDomain(): List<Sequence>? {
            return this?.map { it.toDomain() }
        }
    }
}
