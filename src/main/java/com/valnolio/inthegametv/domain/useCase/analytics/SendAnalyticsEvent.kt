/*
 * Sends one analytics event per call by merging caller-supplied event details with the current
 * channel slug, session id and relative timestamp from the channel repository and the current
 * user's language and geo data. Everything is passed positionally to the analytics repository. The
 * class hands Dispatchers.IO to its UseCase base.
 */
package com.valnolio.inthegametv.domain.useCase.analytics

import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AnalyticsMetadata
import com.valnolio.inthegametv.domain.repository.AnalyticsRepository
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import java.util.Locale
import kotlinx.coroutines.Dispatchers

class SendAnalyticsEvent(private val analyticsRepository: AnalyticsRepository,
                         private val channelRepository: ChannelRepository,
                         private val userRepository: UserRepository) : UseCase<SendAnalyticsEvent.Param, Unit>(Dispatchers.IO) {

    override suspend fun execute(parameters: Param) {

        // Only an IllegalStateException from getCurrentChannel falls back to the slug passed in
        // Param. Any other exception propagates and no event is sent.
        val slug = try {channelRepository.getCurrentChannel().slug} catch (e: IllegalStateException){parameters.channelSlug}
        val user = userRepository.fetchCurrentUser()

        // Arguments must stay in the order sendAnalytics declares them. The module name is
        // lowercased. For a timestamp of 3,000,000,000, which is above Int.MAX_VALUE, the value
        // sent is 3,000,000. Runtime vars are sent only for "login" and "register" events and null
        // otherwise.
        analyticsRepository.sendAnalytics(parameters.type,
                parameters.analyticsInfo.module?.name?.lowercase(),
                parameters.analyticsInfo.moduleId,
                parameters.analyticsInfo.submodule,
                parameters.analyticsInfo.interactionMetadata?.parent,
                parameters.analyticsInfo.interactionMetadata?.parentId,
                parameters.analyticsInfo.target,
                slug,
                user.language,
                user.geoData?.countryCode,
            // Values above Int.MAX_VALUE are divided by 1000
            channelRepository.getRelativeTs().let { if (it > Int.MAX_VALUE) it / 1000 else it },
                channelRepository.getSessionId(),
                parameters.analyticsInfo.interactionMetadata?.campaign,
                parameters.os,
                parameters.deviceType,
                parameters.model,
                user.geoData,
                if (parameters.type == "login" || parameters.type == "register") channelRepository.getRuntimeVars() else null,
                parameters.analyticsInfo.flexiSubType)
    }

    data class Param(val analyticsInfo: AnalyticsInfo,
                     val type: String,
                     val country: String,
                     val os: String,
                     val model: String,
                     val deviceType: String,
                     val channelSlug: String = "") {

        /**
         * Builds a Param by copying country, os, model and deviceType from the given
         * AnalyticsMetadata.
         */
        constructor(analyticsInfo: AnalyticsInfo, type: String, analyticsMetadata: AnalyticsMetadata, channelSlug: String = "")
                : this(analyticsInfo, type, analyticsMetadata.country, analyticsMetadata.os, analyticsMetadata.model, analyticsMetadata.deviceType, channelSlug = channelSlug)
    }
}
