/*
 * Use case that clears the debug repository's local log list synchronously, taking and returning
 * Unit.
 */
package com.valnolio.inthegametv.domain.useCase.debug

import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class ClearLogs(
    private val debugRepository: DebugRepository
) : NotSuspendableUseCase<Unit, Unit>() {
    /**
     * Not a suspend function, so it can run outside a coroutine.
     */
    override fun execute(parameters: Unit) {
        debugRepository.clearLogs()
    }
}
