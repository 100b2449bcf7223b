/*
 * Reads the session's block-all-including-pause-ad flag synchronously from the settings repository
 * and returns it as is, without combining it with the block-all flag.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class IsAllIncludingPauseAdBlocked(
    private val sessionSettingsRepository: SessionSettingsRepository
): NotSuspendableUseCase<Unit, Boolean>() {
    override fun execute(parameters: Unit): Boolean {
        return sessionSettingsRepository.getBlockAllIncludingPauseAd()
    }
}
