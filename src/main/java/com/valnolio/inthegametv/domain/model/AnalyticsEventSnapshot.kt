/*
 * Immutable record of one analytics event: its type, optional module and parent identifiers,
 * channel and session context, client and optional geo data, and optional extra variables.
 */
package com.valnolio.inthegametv.domain.model

data class AnalyticsEventSnapshot(
    val eventType: String,
    val module: String?,
    val moduleId: String?,
    val subModule: String?,
    val parent: String?,
    val parentId: String?,
    val channelSlug: String,
    val language: String,
    val countryCode: String?,
    val relativeTs: Long,
    val sessionId: String,
    val campaignId: String?,
    val client: ClientData,
    val geo: GeoData?,
    val vars: Map<String, Any?>?,
    val flexiSubType: Int?,
    val sdkVersion: String
)
