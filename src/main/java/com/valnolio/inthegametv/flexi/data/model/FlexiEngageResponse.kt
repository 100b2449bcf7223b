/*
 * Passes the coins and expoints amounts unchanged into the domain FlexiEngage, nulls included.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.valnolio.inthegametv.flexi.domain.model.FlexiEngage

data class FlexiEngageResponse(
    val coins: Double?,
    val expoints: Double?
) {
    companion object {
        fun FlexiEngageResponse.toDomain(): FlexiEngage {
            return FlexiEngage(coins = coins, expoints = expoints)
        }
    }
}
