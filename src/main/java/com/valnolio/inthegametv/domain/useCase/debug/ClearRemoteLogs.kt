/*
 * Use case that asks the debug repository to clear its pending logs, running on the IO dispatcher.
 */
package com.valnolio.inthegametv.domain.useCase.debug

import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase

import kotlinx.coroutines.Dispatchers

class ClearRemoteLogs(
    private val debugRepository: DebugRepository
) : SimpleUseCase<Unit, Unit>(Dispatchers.IO) {
    /**
     * Takes no input and returns nothing; any failure in the repository call is not caught here.
     */
    override suspend fun execute(parameters: Unit) {
        debugRepository.clearPendingLogs()
    }
}
