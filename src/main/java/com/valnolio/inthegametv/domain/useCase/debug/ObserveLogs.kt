/*
 * Exposes the debug repository's observable log list as a flow, wrapping each emitted list in
 * Resource.Success.
 */
package com.valnolio.inthegametv.domain.useCase.debug

import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ObserveLogs(
    private val debugRepository: DebugRepository
) : FlowUseCase<Unit, List<String>>(Dispatchers.IO) {
    override fun execute(parameters: Unit): Flow<Resource<List<String>>> {
        // This mapping adds no loading or error states; each emission becomes a Success, and
        // upstream errors pass through unwrapped.
        return debugRepository.observeLogs().map { Resource.Success(it) }
    }
}
