/*
 * Builds ingest ping payloads from session and persistent storage and sends them through the API
 * client. getData assembles a payload only when the stored page matches the emitter state's page.
 * invoke then sends either one ping or one ping per pending conversion, and each ping carries the
 * next value of an incrementing tick. After sending, it clears those conversions and records the
 * ping time. The tick keeps counting across calls until resetPing sets it back to zero.
 */
package com.galrerel.compass.usecase

import com.galrerel.compass.core.model.compass.ConversionOptions
import com.galrerel.compass.core.model.compass.ConversionScope
import com.galrerel.compass.core.model.compass.IngestPingData
import com.galrerel.compass.core.model.compass.currentTimeStampInSeconds
import com.galrerel.compass.core.ping.IngestPingEmitterState
import com.galrerel.compass.network.ApiClient
import com.galrerel.compass.storage.SessionStorage
import com.galrerel.compass.storage.Storage

internal class IngestPing(
    override val api: ApiClient,
    override val sessionStorage: SessionStorage,
    override val storage: Storage,
) : Ping<IngestPingEmitterState, IngestPingData>(api, sessionStorage, storage) {
    private var tick: Int = 0

    override operator fun invoke(input: IngestPingData) {
        val pendingConversions = sessionStorage.readPendingConversions()
        // The time is captured before any ingestPing call, so the stored last ping time is when
        // this round started.
        val lastPingTimeStamp = currentTimeStampInSeconds()

        if (pendingConversions.isEmpty()) {
            // Post-increment sends the current tick and then advances it; for example, with tick 0
            // the ping carries 0 and tick becomes 1.
            api.ingestPing(data = input.copy(tick = tick++))
        } else {
            // Each conversion gets its own ping and a distinct tick; with tick 4 and three pending
            // conversions, the pings carry 4, 5 and 6.
            pendingConversions.forEach {
                val conversionId = getConversionId(it.options, input.sessionId, input.pageId)
                api.ingestPing(
                    input.copy(
                        conversion = it,
                        conversionId = conversionId,
                        tick = tick++,
                    ),
                )
            }
        }

        // Only the list read at the start of this call is cleared.
        sessionStorage.clearTrackedConversions(pendingConversions)
        storage.updateLastPingTimeStamp(lastPingTimeStamp)
    }

    /**
     * An explicit id wins over a scope. A User scope reads the registered user id from storage,
     * while Session and Page scopes use the ids passed in. Null options, or options with neither
     * field set, give null.
     */
    private fun getConversionId(options: ConversionOptions?, sessionId: String?, pageId: String?): String? {
        if (options == null) {
            return null
        } else if (options.id != null) {
            return options.id
        } else if (options.scope != null) {
            val value = options.scope ?: return null
            return when (value) {
                ConversionScope.User -> storage.readRegisteredUserId()
                ConversionScope.Session -> sessionId
                ConversionScope.Page -> pageId
            }
        } else {
            return null
        }
    }

    override fun getData(input: IngestPingEmitterState): IngestPingData? {
        val page = sessionStorage.readPage()
        // A missing stored page, or one whose pageId differs from the emitter state's, yields
        // null, so no ping is built for a page that is not the current one.
        if (page?.pageId != input.pageId) return null
        val data = super.getData() ?: return null
        return IngestPingData(
            accountId = data.accountId,
            sessionTimeStamp = data.sessionTimeStamp,
            previousUrl = data.previousUrl,
            url = input.url,
            referringUrl = data.previousUrl,
            pageId = input.pageId,
            originalUserId = data.originalUserId,
            sessionId = data.sessionId,
            currentTimeStamp = data.currentTimeStamp,
            visitorType = data.userType,
            registeredUserId = data.registeredUserId,
            pageVars = sessionStorage.readPageVars(),
            sessionVars = sessionStorage.readSessionVars(),
            userVars = storage.readUserVars(),
            userSegments = storage.readUserSegments(),
            scrollPercentage = input.scrollPercent ?: 0,
            firstVisitDate = data.firsVisitTimeStamp,
            lastPingTS = storage.readPreviousSessionLastPingTimeStamp(),
            activityTimeOnPage = input.activeTimeOnPage.toInt(),
            startPageTS = sessionStorage.readPage()?.startTimeStamp ?: 0,
            pageTech = sessionStorage.readPageTechnology()!!,
            cc = getCc(storage.readUserConsent()),
            ccPrivacy = storage.readUserConsent(),
            landingPage = sessionStorage.readLandingPage(),
            recirculationSource = sessionStorage.readRecirculationSource(),
            pageMetrics = sessionStorage.readPageMetrics(),
            endPageVersion = data.version,
        )
    }

    /**
     * Maps consent to a code: true gives 1, false gives 0, and null gives 3.
     */
    private fun getCc(userConsent: Boolean?) = when (userConsent) {
        true -> 1
        false -> 0
        else -> 3
    }

    fun resetPing() {
        tick = 0
    }
}
