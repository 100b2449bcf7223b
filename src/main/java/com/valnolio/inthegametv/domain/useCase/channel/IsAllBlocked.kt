/*
 * Reads the session's block-all flag synchronously from the settings repository and returns it
 * unchanged. It is a separate setting from the one IsAllIncludingPauseAdBlocked reads.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class IsAllBlocked(
    private val sessionSettingsRepository: SessionSettingsRepository
): NotSuspendableUseCase<Unit, Boolean>() {
    override fun execute(parameters: Unit): Boolean {
        return sessionSettingsRepository.getBlockAll()
    }
}
