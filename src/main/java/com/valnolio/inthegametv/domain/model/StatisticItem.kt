/*
 * A channel's coins and expoints, which the companion turns into remote models.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.data.StatisticItemRemote

data class StatisticItem(
    val channelSlug: String,
    val coins: Double,
    val expoints: Double,
) {
    companion object {
        /**
         * Gives one remote model per item, in the same order, with the fields copied as they are.
         */
        internal fun List<StatisticItem>.toRemoteModels(): List<StatisticItemRemote> =
            this.map { StatisticItemRemote(it.channelSlug, it.coins, it.expoints) }
    }
}
