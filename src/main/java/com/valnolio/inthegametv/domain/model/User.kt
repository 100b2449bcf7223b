/*
 * Holds a user's profile, per-channel coin and XP stats, answered activities, per-channel last
 * timestamps, viewed sequence and activity ids, and campaign view history as an immutable value.
 * Every update method copies the list or map it changes into a mutable copy, edits that copy and
 * returns a new User via copy, so callers must keep the returned instance or the change is lost.
 * Reads such as capping checks, totals and timestamps work on whichever instance they are called
 * on. The companion builds a channel timestamp map from activities and maps a User to its database
 * form or to a smaller snapshot.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.data.db.model.UserDB
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.utils.DateUtils
import java.util.Date
import com.valnolio.inthegametv.utils.DateUtils.parseDateToUnixTimestamp
import com.valnolio.inthegametv.domain.model.ViewedSequenceItem.Companion.asCompoundId

data class User(
    val id: String,
    val token: String?,
    val name: String,
    val email: String,
    val phone: String?,
    val userRole: String,
    val thumbnail: String,
    val type: String?,
    val level: Int,
    val language: String,
    val active: Boolean,
    val visibleActivities: VisibleActivities,
    val foreignId: String,
    val activities: List<ActivityItem>,
    val stats: List<StatisticItem>,
    private val viewedSequenceItemIds: List<String>,
    val viewedActivityIds: List<String>,
    val lastChannelsTS: Map<String, Long>,
    val geoData: GeoData?,
    val campaignCappingItems: List<CampaignCappingItem>,
    val campaignCappingCount: Int
) {

    fun checkCapping(campaignId: String, campaignCapping: CampaignCapping): Boolean {
        // The window start is now minus perPeriodCount hours, for example perPeriodCount 24 gives
        // a cutoff 86,400,000 ms ago.
        val lastTS = Date().time - (campaignCapping.perPeriodCount * 3600 * 1000L)
        // Only views of this campaign that are strictly newer than the cutoff are counted.
        val campaignViews =
            campaignCappingItems.filter { it.campaignId == campaignId && it.lastTs > lastTS }
        // With times 3, this returns true for 0, 1 or 2 recent views and false from the third on,
        // so true means the campaign may still be shown.
        return campaignViews.size < campaignCapping.times
    }

    /**
     * Returns a copy with one new timestamped view for the campaign and the running count raised
     * by one; the count keeps growing and is never reset here.
     */
    fun addCampaignCappingView(campaignId: String): User {
        val newCount = campaignCappingCount + 1
        val newItems = campaignCappingItems.toMutableList().apply {
            add(newCount / 100, CampaignCappingItem(campaignId, Date().time))
        }
        return this.copy(campaignCappingItems = newItems, campaignCappingCount = newCount)
    }


    fun getLastTS(channelSlug: String?): Long {
        // A null slug reads the shared default entry; a slug with no stored value, or a null
        // default entry, falls through to 0.
        val defaultTs = lastChannelsTS[if (channelSlug == null) DEFAULT_TS_KEY else channelSlug]
        return defaultTs ?: 0
    }

    fun userRoleAsEnum(): UserRole {
        // An unknown role string falls back to USER.
        return UserRole.values().find { it.key == userRole } ?: UserRole.USER
    }

    fun isActivityAnswered(activityId: String) = activities.any { it.id == activityId }

    /**
     * A flexi counts as viewed only if an activity with its id has the answer "ok"; any other
     * answer leaves it not viewed.
     */
    fun isFlexiNotViewed(flexi: Flexi) = activities.none { it.id == flexi.id && it.answer == "ok" }

    /**
     * Add activity item to user's activities snapshot and it's ts to channel -> ts map
     * @param activityItem activity item
     */
    fun addActivityItem(activityItem: ActivityItem, lastTS: Long?): User {
        // The stored timestamp is the caller's lastTS when given, else the channel's existing
        // value, else 0; the activity's own ts is not used here.
        val oldTS = lastTS ?: lastChannelsTS[activityItem.channelSlug] ?: 0L
        val newTS = lastChannelsTS.toMutableMap().apply { this[activityItem.channelSlug] = oldTS }
        val newActivities = activities.toMutableList().apply {
            // Removing any entry with the same id first keeps one item per id, so re-answering
            // replaces the old item and moves it to the end.
            removeIf { it.id == activityItem.id }
            add(activityItem)
        }
        return this.copy(activities = newActivities, lastChannelsTS = newTS)
    }

    /**
     * update channel ts map if new map values
     * @param lastChannelsTSUpdate map of new channel ts
     */
    fun updateTS(lastChannelsTSUpdate: Map<String, Long>): User {
        val newTs = lastChannelsTS.toMutableMap()
        lastChannelsTSUpdate.keys.forEach { channel ->
            var ts = lastChannelsTS.get(channel)
            val channelTs = lastChannelsTSUpdate.get(channel)
            // The newer value wins: stored 100 and update 50 keep 100, while a channel with no
            // stored value takes the update; channels absent from the update keep their old value.
            if (ts == null || (channelTs != null && ts < channelTs)) {
                ts = channelTs
            }
            if (ts != null) {
                newTs[channel] = ts
            }
        }
        return this.copy(lastChannelsTS = newTs)
    }

    /**
     * Deduct stats of channel
     * @param slug channel slug
     * @param coins coins to deduct
     * @param exPoints xp to deduct
     */
    fun deductStat(slug: String, coins: Double, exPoints: Double): User {
        val newStats = stats.toMutableList()
        val statIndex = newStats.indexOfFirst { it.channelSlug == slug }
        // A channel with no stats entry leaves the user unchanged rather than creating one.
        if (statIndex == -1) return this
        val oldStat = newStats.get(statIndex)
        val newStat = oldStat.copy(
            coins = (oldStat.coins - coins),
            expoints = (oldStat.expoints - exPoints)
        )
        newStats.set(statIndex, newStat)
        return this.copy(stats = newStats)
    }

    /**
     * Add stats to channel if activity not answered
     * @param slug channel slug
     * @param isActivityAnswered is activity already answered, do nothing
     * @param coins coins to add
     * @param exPoints xp to add
     */
    fun addStat(slug: String, coins: Double, exPoints: Double, isActivityAnswered: Boolean = false): User {
        val newStats = stats.toMutableList()
        // When the activity was already answered the same instance is returned, so points are
        // granted at most once per answered activity as long as callers pass this flag.
        if (!isActivityAnswered) {
            var statIndex = newStats.indexOfFirst { it.channelSlug == slug }
            var oldStat: StatisticItem
            // A missing channel gets a zero entry appended at the end, then the amounts are added
            // to it: adding 5 coins to a new slug yields an entry with 5.0 coins.
            if (statIndex == -1) {
                statIndex = newStats.size
                oldStat = StatisticItem(channelSlug = slug, coins = 0.0, expoints = 0.0)
                newStats.add(statIndex, oldStat)
            } else {
                oldStat = newStats.get(statIndex)
            }
            val newStat = oldStat.copy(coins = (oldStat.coins + coins), expoints = (oldStat.expoints + exPoints))
            newStats.set(statIndex, newStat)
            return this.copy(stats = newStats)
        } else {
            return this
        }
    }

    /**
     * Total coins in profile
     */
    fun getTotalCoinsSum(): Double {
        var totalCoins = 0.0
        // Sums across all channel entries; an empty stats list gives 0.0.
        stats.forEach { totalCoins += it.coins }
        return totalCoins
    }

    /**
     * Total XP in profile
     */
    fun getTotalXPSum(): Double {
        var totalXP = 0.0
        stats.forEach { totalXP += it.expoints }
        return totalXP
    }

    /**
     * Total coins in channel
     */
    fun getTotalCoins(channelSlug: String) = stats.find { it.channelSlug == channelSlug }?.coins ?: 0.0

    /**
     * Total XP in channel
     */
    fun getTotalXP(channelSlug: String) = stats.find { it.channelSlug == channelSlug }?.expoints ?: 0.0

    /**
     * Track a viewed sequence item.
     */
    fun addViewedSequenceItem(viewedSequenceItem: ViewedSequenceItem): User {
        val newIds = viewedSequenceItemIds.toMutableList().apply {
            // Duplicates are not checked, so viewing the same item twice stores its compound id
            // twice.
            add(viewedSequenceItem.toCompoundId())
        }
        return copy(viewedSequenceItemIds = newIds)
    }

    /**
     * Remove the supplied items from viewed sequence tracking.
     */
    fun removeViewedSequenceItem(viewedSequenceItems: List<ViewedSequenceItem>): User {
        val newIds = viewedSequenceItemIds.toMutableList().apply {
            // Every stored occurrence of each supplied item's compound id is removed, including
            // duplicates.
            removeAll(viewedSequenceItems.map { it.toCompoundId() })
        }
        return copy(viewedSequenceItemIds = newIds)
    }

    /**
     * Check if a sequence item has already been viewed.
     */
    fun hasViewedSequenceItem(viewedSequenceItem: ViewedSequenceItem): Boolean {
        return viewedSequenceItemIds.contains(viewedSequenceItem.toCompoundId())
    }

    /**
     * Viewed sequence ids parsed back into items; ids that can't be parsed are skipped.
     */
    fun getViewedSequenceItems(): List<ViewedSequenceItem> {
        // Ids that asCompoundId cannot turn back into an item are dropped from the result but stay
        // in the stored list.
        return viewedSequenceItemIds.mapNotNull { it.asCompoundId() }
    }

    /**
     * Track an activity viewed once per user. Each call adds its id without removing the others.
     */
    fun addViewedOncePerUserActivity(activityId: String): User {
        val newIds = viewedActivityIds.toMutableList().apply {
            add(activityId)
        }
        return copy(viewedActivityIds = newIds)
    }

    /**
     * Drop every once-per-user activity id.
     */
    fun clearViewedOncePerUserClocks(): User {
        // Clears only the once-per-user activity ids; viewed sequence ids are kept.
        return copy(viewedActivityIds = emptyList())
    }


    companion object {

        /**
         * Key under which the timestamp for a null channel slug is looked up.
         */
        private const val DEFAULT_TS_KEY = "default_ts_key"

        /**
         * Calculate last ts for every channel; activities without a channel are grouped under an
         * empty string, channels without a parsable ts get 0
         */
        fun calcLastTSSnapshots(activities: List<ActivityItem>): Map<String, Long> {
            // Example: two "news" activities with parsed times 10 and 20 and one activity without
            // a channel give news to 20 and the empty key to that activity's time, or 0 if it does
            // not parse.
            return activities.groupBy { it.channelSlug ?: "" }
                .map { entry ->
                    entry.key to (entry.value.mapNotNull {
                        it.ts.parseDateToUnixTimestamp()
                    }.maxOrNull() ?: 0L)
                }.toMap()
        }

        /**
         * Declared inside the companion so it can read the private viewedSequenceItemIds; every
         * field is passed through to UserDB.
         */
        fun User.toUserDB(): UserDB {
            return UserDB(
                id = id,
                token = token,
                name = name,
                email = email,
                phone = phone,
                thumbnail = thumbnail,
                userRole = userRole,
                type = type,
                level = level,
                language = language,
                active = active,
                visibleActivities = visibleActivities,
                foreignId = foreignId,
                activities = activities,
                stats = stats,
                viewedSequenceItemIds = viewedSequenceItemIds,
                viewedActivityIds = viewedActivityIds,
                lastChannelsTS = lastChannelsTS,
                geoData = geoData,
                campaignCappingItems = campaignCappingItems,
                campaignCappingCount = campaignCappingCount
            )
        }

        /**
         * Carries only identity, profile, activities and stats; token, phone, role, viewed ids,
         * channel timestamps, geo data and capping data are not included.
         */
        fun User.toUserSnapshot(): UserSnapshot {
            return UserSnapshot(
                id = id,
                name = name,
                email = email,
                thumbnail = thumbnail,
                type = type,
                level = level,
                language = language,
                active = active,
                visibleActivities = visibleActivities,
                foreignId = foreignId,
                activities = activities,
                stats = stats
            )
        }


    }
}
