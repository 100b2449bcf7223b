/*
 * Carries the coins and expoints values parsed by Gson and copies them, nulls included, into the
 * domain FlexiView.
 */
package com.valnolio.inthegametv.flexi.data.model

import androidx.annotation.Keep
import com.valnolio.inthegametv.flexi.domain.model.FlexiView

@Keep
data class FlexiViewResponse(
    val coins: Double?,
    val expoints: Double?
) {
    companion object {
        fun toDomain(response: FlexiViewResponse) = FlexiView(response.coins, response.expoints)
    }
}
