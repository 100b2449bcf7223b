/*
 * Fills placeholder variables in a text template with values from the current user, the current
 * channel, the video's playback state, runtime variables and system properties. execute fetches
 * the user and channel once, then passes the string through a fixed chain of replace steps. Each
 * step returns a new string that the next step works on. When the input is a template URL,
 * substituted text values are URI-component encoded, and any braces still left are percent-encoded
 * at the end. Order matters: unmatched placeholders are cleared only after every substitution and
 * before the brace encoding, because encoded braces would no longer match the clearing pattern.
 */
package com.valnolio.inthegametv.domain.useCase.variable

import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.model.User
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.utils.UrlUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import org.owasp.encoder.Encode
import kotlin.random.Random
import kotlin.random.nextLong
import com.valnolio.inthegametv.utils.UrlUtils.isValidTemplateUrl

/**
 * Hands Dispatchers.IO to the base use case; both repositories are read on every execution.
 */
class ProcessVariables(
    private val userRepository: UserRepository,
    private val channelRepository: ChannelRepository
) : SimpleUseCase<ProcessVariables.Param, String>(Dispatchers.IO) {

    /**
     * A null input produces an empty string; clearInvalidVars defaults to stripping any
     * placeholder that stays unresolved.
     */
    data class Param(
        val input: String?,
        val clearInvalidVars: Boolean = true
    )

    /**
     * The user and channel are fetched before the null check, so they are read even when the input
     * is null.
     */
    override suspend fun execute(parameters: Param): String {
        val input = parameters.input
        val clearInvalidVars = parameters.clearInvalidVars

        val targetUser = userRepository.fetchCurrentUser()
        val channelDetails = channelRepository.getCurrentChannel()

        // Values are URI-encoded only when the input is a template URL
        val encode = if (input != null) input.isValidTemplateUrl() else false

        /**
         * Trace with encode true: "x?id={user.id}&n={user.name}" with name "A B" first becomes
         * "x?id=42&n={user.name}", then "x?id=42&n=A%20B".
         */
        var targetOutput = input?.let { processUserId(it, targetUser, encode) } ?: return ""
        targetOutput = processUserName(targetOutput, targetUser, encode) ?: return ""
        targetOutput = processUserEmail(targetOutput, targetUser, encode) ?: return ""
        targetOutput = processUserPhone(targetOutput, targetUser, encode) ?: return ""
        targetOutput = processUserRole(targetOutput, targetUser, encode) ?: return ""
        targetOutput = processUserForeignId(targetOutput, targetUser, encode) ?: return ""
        targetOutput = processUserAccountExpoints(targetOutput, targetUser) ?: return ""
        targetOutput = processUserChannelExpoints(
            targetOutput,
            targetUser,
            channelDetails.slug
        ) ?: return ""
        targetOutput = processUserAccountCoins(targetOutput, targetUser) ?: return ""
        targetOutput = processUserChannelCoins(
            targetOutput,
            targetUser,
            channelDetails.slug
        ) ?: return ""
        targetOutput = processVideoLength(
            targetOutput,
            channelRepository.getCurrentVideoDuration()
        ) ?: return ""
        targetOutput = processVideoCurrentTime(
            targetOutput,
            channelRepository.getRelativeTs()
        ) ?: return ""
        /**
         * getCurrentVideoSize is read once per dimension; first is the width and second is the
         * height.
         */
        targetOutput = processScreenWidth(targetOutput, channelRepository.getCurrentVideoSize().first) ?: return ""
        targetOutput = processScreenHeight(targetOutput, channelRepository.getCurrentVideoSize().second) ?: return ""
        targetOutput = processChannelName(targetOutput, channelDetails, encode) ?: return ""
        targetOutput = processChannelSlug(targetOutput, channelDetails, encode) ?: return ""
        targetOutput = processSdkVersion(targetOutput) ?: return ""
        targetOutput = processRuntimeVars(targetOutput, encode) ?: return ""
        targetOutput = processCacheBuster(targetOutput) ?: return ""
        targetOutput = processTimestamp(targetOutput) ?: return ""
        targetOutput = processUserAgent(targetOutput, encode) ?: return ""
        /**
         * Must run after all substitutions and before encodeBracketsIfNeeded, or the %7B/%7D forms
         * would no longer match.
         */
        targetOutput = processInvalidVars(targetOutput, clearInvalidVars) ?: return ""
        targetOutput = encodeBracketsIfNeeded(targetOutput, encode) ?: return ""

        return targetOutput
    }

    private fun processInvalidVars(input: String, clearInvalidVars: Boolean): String {
        var text = input
        if (clearInvalidVars) {
            // Drops any placeholder that was not substituted
            val regex = "\\{(.*?)\\}".toRegex()
            text = regex.replace(text, "")
        }

        return text
    }

    private fun processUserId(input: String, targetUser: User, encode: Boolean): String {
        return input.replace("{user.id}", encodeIfNeeded(targetUser.id, encode))
    }

    private fun processUserName(input: String, targetUser: User, encode: Boolean): String {
        return input.replace("{user.name}", encodeIfNeeded(targetUser.name, encode))
    }

    private fun processUserEmail(input: String, targetUser: User, encode: Boolean): String {
        return input.replace("{user.email}", encodeIfNeeded(targetUser.email, encode))
    }

    /**
     * A null phone is substituted as an empty string, so the placeholder disappears rather than
     * staying.
     */
    private fun processUserPhone(input: String, targetUser: User, encode: Boolean): String {
        return input.replace(
            "{user.phone}",
            encodeIfNeeded(targetUser.phone ?: "", encode)
        )
    }

    /**
     * Locale.ROOT keeps the lowercasing the same on every device locale, avoiding locale-specific
     * letter mappings.
     */
    private fun processUserRole(input: String, targetUser: User, encode: Boolean): String {
        return input.replace(
            "{user.userRole}",
            encodeIfNeeded(targetUser.userRole.lowercase(Locale.ROOT), encode)
        )
    }

    private fun processUserForeignId(input: String, targetUser: User, encode: Boolean): String {
        return input.replace(
            "{user.foreignId}",
            encodeIfNeeded(targetUser.foreignId, encode)
        )
    }

    /**
     * The sum goes through toLong before formatting, so a fractional total such as 12.7 would be
     * written as 12.
     */
    private fun processUserAccountExpoints(input: String, targetUser: User): String {
        return input.replace(
            "{user.accountExpoints}",
            targetUser.getTotalXPSum().toLong().toString()
        )
    }

    private fun processUserChannelExpoints(
        input: String,
        targetUser: User,
        channelSlug: String
    ): String {
        // Per-channel experience uses the current channel's slug fetched in execute.
        val totalXP = targetUser.getTotalXP(channelSlug)
        return input.replace(
            "{user.channelExpoints}",
            totalXP.toLong().toString()
        )
    }

    private fun processUserAccountCoins(input: String, targetUser: User): String {
        return input.replace(
            "{user.accountCoins}",
            targetUser.getTotalCoinsSum().toLong().toString()
        )
    }

    private fun processUserChannelCoins(
        input: String,
        targetUser: User,
        channelSlug: String
    ): String {
        val totalCoins = targetUser.getTotalCoins(channelSlug)
        return input.replace(
            "{user.channelCoins}",
            totalCoins.toLong().toString()
        )
    }

    private fun processVideoLength(
        input: String,
        videoDuration: Long
    ): String {
        return input.replace(
            "{video.length}",
            videoDuration.toString()
        )
    }

    private fun processVideoCurrentTime(
        input: String,
        currentPosition: Long
    ): String {
        return input.replace(
            "{video.currentTime}",
            currentPosition.toString()
        )
    }

    private fun processScreenWidth(
        input: String,
        width: Int
    ): String {
        // Both the dotted and the camel-case spellings resolve to the same width.
        return input.replace("{screen.width}", width.toString()).replace(
            "{screenWidth}",
            width.toString()
        )
    }

    private fun processScreenHeight(
        input: String,
        height: Int
    ): String {
        return input.replace("{screen.height}", height.toString()).replace(
            "{screenHeight}",
            height.toString()
        )
    }


    private fun processChannelName(
        input: String,
        channelDetails: ChannelDetails,
        encode: Boolean
    ): String {
        return input.replace(
            "{channel.name}",
            encodeIfNeeded(channelDetails.name, encode)
        )
    }

    private fun processChannelSlug(
        input: String,
        channelDetails: ChannelDetails,
        encode: Boolean
    ): String {
        // Like the screen size, the slug is accepted under both a dotted and a camel-case
        // placeholder.
        return input.replace(
            "{channel.slug}",
            encodeIfNeeded(channelDetails.slug, encode)
        ).replace(
            "{channelSlug}",
            encodeIfNeeded(channelDetails.slug, encode)
        )
    }

    private fun processSdkVersion(input: String): String {
        return input.replace("{sdk.version}", "2.6.38")
    }

    private fun processRuntimeVars(input: String, encode: Boolean): String {
        val runtimeVars = channelRepository.getRuntimeVars()
        // Each runtime key is wrapped as "{vars.key}", and only keys present in the input are
        // kept. For example, score=5 turns "{vars.score}" into "5", with the value taken from its
        // toString.
        val runtimeVarList = runtimeVars.mapKeys {
            "{vars.${it.key}}"
        }.filterKeys {
            input.contains(it)
        }

        var output = input
        runtimeVarList.forEach {
            output = output.replace(it.key, encodeIfNeeded(it.value.toString(), encode))
        }

        return output
    }

    private fun processCacheBuster(input: String): String {
        // The inclusive range always yields a 16-digit number. It is drawn once per call, so every
        // "[cachebuster]" in one string gets the same value.
        return input.replace("[cachebuster]", Random.nextLong(1000000000000000L..9999999999999999L).toString())
    }

    private fun processTimestamp(input: String): String {
        // Milliseconds since the epoch, taken when this step runs.
        return input.replace("[timestamp]", System.currentTimeMillis().toString())
    }

    private fun processUserAgent(input: String, encode: Boolean): String {
        // Reads the http.agent system property; if it is unset, the placeholder becomes empty.
        return input.replace("{userAgent}", encodeIfNeeded(System.getProperty("http.agent") ?: "", encode))
    }

    private fun encodeIfNeeded(input: String, encode: Boolean): String {
        // forUriComponent percent-encodes everything except unreserved characters, so a
        // substituted value cannot add query delimiters such as & or =.
        return if (encode) Encode.forUriComponent(input) else input
    }

    private fun encodeBracketsIfNeeded(text: String, encode: Boolean): String {
        // Braces left here come from unresolved placeholders when clearing is off, or from literal
        // braces in the template; substituted values were already encoded.
        return if (encode) text.replace("{", "%7B", false).replace("}", "%7D", false) else text
    }
}
