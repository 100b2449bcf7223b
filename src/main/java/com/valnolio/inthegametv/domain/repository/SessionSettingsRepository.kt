package com.valnolio.inthegametv.domain.repository

interface SessionSettingsRepository {
	val blockAll: Boolean
	val blockAllIncludingPauseAd: Boolean

	/**
	 * Both flags are set in one call, so they always change together.
	 */
	fun setBlockAll(isBlocked: Boolean, includingPauseAd: Boolean)
}
