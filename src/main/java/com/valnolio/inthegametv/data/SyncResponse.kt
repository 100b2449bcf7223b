/*
 * Gson model for a sync reply that binds the "activities" and "stats" JSON keys to lists.
 */
package com.valnolio.inthegametv.data

import com.google.gson.annotations.SerializedName

data class SyncResponse(
    @SerializedName("activities")
    val activities: List<ActivityItemRemote>,

    @SerializedName("stats")
    val stats: List<StatisticItemRemote>,
)
