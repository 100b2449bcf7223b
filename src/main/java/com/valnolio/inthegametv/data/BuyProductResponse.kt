/*
 * Maps a purchase response into ProductPurchaseResult, always passing true first, followed by the
 * status and error strings.
 */
package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.ProductPurchaseResult

data class BuyProductResponse(
    val status: String?,
    val error: String?) {

    companion object {
        fun toDomain(response: BuyProductResponse): ProductPurchaseResult =
            ProductPurchaseResult(true, response.status, response.error)
    }


}
