package com.valnolio.inthegametv.data

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.data.Clock.Companion.toDomain
import com.valnolio.inthegametv.data.model.SequenceResponse
import com.valnolio.inthegametv.data.model.SequenceResponse.Companion.toDomain
import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.flexi.data.model.FlexiResponse
import com.valnolio.inthegametv.flexi.data.model.FlexiResponse.Companion.toDomain

/**
 * Gson fills fields without Kotlin null checks, so fields declared non-null can still be null if
 * the JSON lacks them.
 */
data class ChannelDetailsRemote(
    @SerializedName("id") val channelId: String,
    val name: String?,
    val accountId: String,
    val additionalPageSettings: String?,
    val slug: String,
    val accountName: String?,
    val streamUrl: String?,
    val modules: Modules?,
    var flexis: List<FlexiResponse>?,
    val templates: List<Template>?,
    val clocks: List<Clock>?,
    val sequences: List<SequenceResponse>?,
    val fonts: Any?,
    val mainProductId: String?,
    val direction: String?,
    val categoryId: String?,
    val secondsBetweenMessages: String?,
    val cheersLimit: String?,
    val live: Int?,
    val scheduling: String?,
    private val sortingType: String,
    private val leaderboardMode: String,
    private val leaderboardTimePeriod: String,
    private val leaderboardShowUsers: String?
) {
    companion object {
        fun ChannelDetailsRemote.toDomain(initTime: Long): ChannelDetails {
            // Arguments are positional; several neighbours are Strings, so a swapped order still
            // compiles. Missing name and page settings become empty strings, missing sequences
            // stay null, and fonts is not carried over.
            return ChannelDetails(
                channelId,
                name ?: "",
                accountId,
                additionalPageSettings ?: "",
                slug,
                accountName,
                streamUrl,
                modules,
                templates,
                FlexiResponse.toDomain(flexis),
                clocks.toDomain(),
                sequences?.toDomain(),
                mainProductId,
                direction,
                categoryId,
                secondsBetweenMessages,
                cheersLimit,
                live,
                sortingType,
                leaderboardMode,
                leaderboardTimePeriod,
                leaderboardShowUsers,
                scheduling,
                initTime
            )
        }
    }
}
