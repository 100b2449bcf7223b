/*
 * Defines the analytics contract: a flow of event snapshots to observe, and a suspending send that
 * takes one event's fields.
 */
package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.model.GeoData

import kotlinx.coroutines.flow.Flow

interface AnalyticsRepository {
	fun observeAnalyticsEvent(): Flow<AnalyticsEventSnapshot>
	/**
	 * Every parameter except relativeTs is nullable, and vars holds free-form extra values keyed
	 * by name.
	 */
	suspend fun sendAnalytics(
		eventType: String?,
		module: String?,
		moduleId: String?,
		subModule: String?,
		parent: String?,
		parentId: String?,
		target: String?,
		channelSlug: String?,
		language: String?,
		countryCode: String?,
		relativeTs: Long,
		sessionId: String?,
		campaignId: String?,
		os: String?,
		deviceType: String?,
		model: String?,
		geoData: GeoData?,
		vars: Map<String, Any?>?,
		flexiSubType: Int?,
	)
}
