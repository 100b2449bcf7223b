/*
 * Carries one analytics event with its device, location and free-form variables, and converts it
 * into the domain AnalyticsEventSnapshot.
 */
package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.model.ClientData
import com.valnolio.inthegametv.domain.model.GeoData

data class AnalyticsEvent(
    val eventType: String,
    val module: String?,
    val moduleId: String?,
    val subModule: String?,
    val parent: String?,
    val parentId: String?,
    val target: String?,
    val channelSlug: String,
    val language: String,
    val countryCode: String?,
    val relativeTs: Long,
    val sessionId: String,
    val campaignId: String?,
    val client: AnalyticsEventClient,
    val geo: GeoData?,
    val vars: Map<String, Any?>?,
    val flexiSubType: Int?,
    val sdkVersion: String
) {
    companion object {
    /**
     * Every field except target is copied to the snapshot. The client is rebuilt as ClientData
     * from its type, model and os. geo and vars are handed over as the same objects.
     */
    fun AnalyticsEvent.toDomain(): AnalyticsEventSnapshot =
        AnalyticsEventSnapshot(
            eventType = eventType,
            module    = module,
            moduleId = moduleId,
            subModule = subModule,
            parent = parent,
            parentId = parentId,
            channelSlug = channelSlug,
            language = language,
            countryCode = countryCode,
            relativeTs = relativeTs,
            sessionId = sessionId,
            campaignId = campaignId,
            client = ClientData(client.type, client.model, client.os),
            geo = geo,
            vars = vars,
            flexiSubType = flexiSubType,
            sdkVersion = sdkVersion
        )
    }
}
