/*
 * Maps remote per-channel statistics, with coins and expoints as Doubles, field by field onto the
 * domain StatisticItem.
 */
package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.StatisticItem

data class StatisticItemRemote(
    val channelSlug: String,
    val coins: Double,
    val expoints: Double,
) {
    companion object {
        fun StatisticItemRemote.toDomain(): StatisticItem =
            StatisticItem(
                channelSlug = this.channelSlug,
                coins = this.coins,
                expoints = this.expoints,
            )

        /**
         * A null list yields null rather than an empty list, and an empty list maps to an empty
         * list.
         */
        fun List<StatisticItemRemote>?.toDomain(): List<StatisticItem>? =
            this?.map { it.toDomain() }
    }
}
