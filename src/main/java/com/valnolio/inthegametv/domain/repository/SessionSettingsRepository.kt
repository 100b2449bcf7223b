/*
 * Stores two block flags that are set together and read separately.
 */
package com.valnolio.inthegametv.domain.repository

interface SessionSettingsRepository {
	fun getBlockAll(): Boolean
	fun getBlockAllIncludingPauseAd(): Boolean

	fun setBlockAll(isBlocked: Boolean, includingPauseAd: Boolean)
}
