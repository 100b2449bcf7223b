package com.valnolio.inthegametv.data

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.data.ActivityItemRemote.Companion.toDomain
import com.valnolio.inthegametv.data.StatisticItemRemote.Companion.toDomain
import com.valnolio.inthegametv.data.VisibleActivitiesRemoteResponse.Companion.toDomain
import com.valnolio.inthegametv.data.db.model.UserDB

data class UserDetailsRemote(
    @SerializedName("id")
    val id: String,

    @SerializedName("token")
    val token: String?,

    @SerializedName("name")
    var name: String,

    @SerializedName("email")
    var email: String,

    @SerializedName("thumbnail")
    var thumbnail: String,

    @SerializedName("role")
    var role: String,

    @SerializedName("type")
    val type: String?,

    @SerializedName("level")
    var level: Int,

    @SerializedName("language")
    val language: String,

    @SerializedName("active")
    val active: Boolean,

    @SerializedName("visibleActivities")
    val visibleActivities: VisibleActivitiesRemoteResponse,

    @SerializedName("activities")
    val activities: List<ActivityItemRemote>,

    @SerializedName("stats")
    val stats: List<StatisticItemRemote>,
) {
    companion object {
        /**
         * For example, remote.toUser(null) stores foreignId as an empty string. Phone is always
         * stored empty because the JSON carries none, and the last six UserDB arguments are passed
         * by position as two empty lists and four nulls.
         */
        fun UserDetailsRemote.toUser(
            foreignId: String?,
        ) = UserDB(
            id = id,
            token = token,
            name = name,
            email = email,
            phone = "",
            thumbnail = thumbnail,
            userRole = role,
            type = type,
            level = level,
            language = language,
            active = active,
            visibleActivities = visibleActivities.toDomain(),
            foreignId = foreignId ?: "",
            activities = activities.toDomain(),
            stats = stats.toDomain(),
            emptyList(),
            emptyList(),
            null,
            null,
            null,
            null,
        )
    }
}
