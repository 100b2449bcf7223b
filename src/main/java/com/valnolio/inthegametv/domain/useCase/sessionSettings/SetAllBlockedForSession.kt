/*
 * Forwards two blocking flags, one for all and one for tablets, to the session settings repository
 * synchronously, outside any coroutine.
 */
package com.valnolio.inthegametv.domain.useCase.sessionSettings

import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class SetAllBlockedForSession(
    private val sessionSettingsRepository: SessionSettingsRepository
) : NotSuspendableUseCase<Pair<Boolean, Boolean>, Unit>() {

    /**
     * Pair order matters: first is block-all, second is block-all for tablets, and swapping them
     * sets the wrong flag.
     */
    override fun execute(parameters: Pair<Boolean, Boolean>) {
        val blockAll = parameters.first
        val blockAllForTablets = parameters.second
        sessionSettingsRepository.setBlockAll(blockAll, blockAllForTablets)
    }

}
