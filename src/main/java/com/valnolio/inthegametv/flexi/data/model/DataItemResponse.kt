/*
 * Holds nullable image, text and votes strings parsed from a response and copies them unchanged
 * into a domain DataItem.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.valnolio.inthegametv.flexi.domain.model.DataItem

/**
 * Flexi data item response
 */
data class DataItemResponse(
    val image: String?,
    val text: String?,
    val votes: String?
) {
    companion object {
        fun DataItemResponse.toDomain(): DataItem = DataItem(
            image = image,
            text = text,
            votes = votes
        )
    }
}
