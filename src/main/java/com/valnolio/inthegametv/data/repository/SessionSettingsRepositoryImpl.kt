/*
 * Keeps two in-memory session flags, and setBlockAll always sets both of them together.
 */
package com.valnolio.inthegametv.data.repository

import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import kotlinx.coroutines.flow.MutableStateFlow

class SessionSettingsRepositoryImpl : SessionSettingsRepository {

    private val blockAll = MutableStateFlow(false)
    private val blockPauseAd = MutableStateFlow(false)

    override fun getBlockAll(): Boolean = blockAll.value

    /**
     * True only when both flags are set, so setBlockAll(false, true) still gives false here.
     */
    override fun getBlockAllIncludingPauseAd(): Boolean = blockAll.value && blockPauseAd.value


    override fun setBlockAll(isBlocked: Boolean, includingPauseAd: Boolean) {
        blockAll.value = isBlocked
        blockPauseAd.value = includingPauseAd
    }
}
