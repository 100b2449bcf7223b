/*
 * Stores one user as a Room row and maps it outward in two directions. The row holds every user
 * field, with nullable collections, geo data and a capping count. The two mappers differ in what
 * they keep: the remote mapper returns only a subset of fields, while the domain mapper keeps all
 * of them and replaces missing values with defaults.
 */
package com.valnolio.inthegametv.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valnolio.inthegametv.data.UserDetailsRemote
import com.valnolio.inthegametv.domain.model.ActivityItem
import com.valnolio.inthegametv.domain.model.ActivityItem.Companion.toRemoteModels
import com.valnolio.inthegametv.domain.model.CampaignCappingItem
import com.valnolio.inthegametv.domain.model.GeoData
import com.valnolio.inthegametv.domain.model.StatisticItem
import com.valnolio.inthegametv.domain.model.StatisticItem.Companion.toRemoteModels
import com.valnolio.inthegametv.domain.model.User
import com.valnolio.inthegametv.domain.model.VisibleActivities
import com.valnolio.inthegametv.domain.model.VisibleActivities.Companion.toRemoteModelResponse

/**
 * Rows live in the "User" table keyed by id. Non-primitive columns such as VisibleActivities,
 * lists and maps need Room type converters to be stored.
 */
@Entity(tableName = "User")
data class UserDB(
    @PrimaryKey
    val id: String,
    val token: String?,
    val name: String,
    val email: String,
    val phone: String?,
    val thumbnail: String,
    val userRole: String,
    val type: String?,
    val level: Int,
    val language: String,
    val active: Boolean,
    val visibleActivities: VisibleActivities,
    val foreignId: String,
    val activities: List<ActivityItem>?,
    val stats: List<StatisticItem>?,
    val viewedSequenceItemIds: List<String>?,
    val viewedActivityIds: List<String>?,
    val lastChannelsTS: Map<String, Long>?,
    val geoData: GeoData?,
    val campaignCappingItems: List<CampaignCappingItem>?,
    val campaignCappingCount: Int?
) {
    /**
     * Callers reach these extensions through an import of UserDB.Companion.toUserDetails or
     * toUserDomain, the same pattern this file uses for its own imports.
     */
    companion object {
        /**
         * Leaves out phone, foreignId, viewed ids, channel timestamps, geo data and campaign
         * capping. It renames userRole to role, and null activity or stat lists become empty
         * before conversion.
         */
        fun UserDB.toUserDetails() = UserDetailsRemote(
            id = id,
            token = token,
            name = name,
            email = email,
            thumbnail = thumbnail,
            role = userRole,
            type = type,
            level = level,
            language = language,
            active = active,
            visibleActivities = visibleActivities.toRemoteModelResponse(),
            activities = activities.orEmpty().toRemoteModels(),
            stats = stats.orEmpty().toRemoteModels()
        )

        /**
         * Null lists and maps become empty and a null campaignCappingCount becomes 0. Token,
         * phone, type and geoData stay nullable.
         */
        fun UserDB.toUserDomain() = User(
            id = id,
            token = token,
            name = name,
            email = email,
            phone = phone,
            userRole = userRole,
            thumbnail = thumbnail,
            type = type,
            level = level,
            language = language,
            active = active,
            visibleActivities = visibleActivities,
            foreignId = foreignId,
            activities = activities.orEmpty(),
            stats = stats.orEmpty(),
            viewedSequenceItemIds = viewedSequenceItemIds.orEmpty(),
            viewedActivityIds = viewedActivityIds.orEmpty(),
            lastChannelsTS = lastChannelsTS.orEmpty(),
            geoData = geoData,
            campaignCappingItems = campaignCappingItems.orEmpty(),
            campaignCappingCount = campaignCappingCount ?: 0
        )
    }
}
