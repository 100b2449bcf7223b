/*
 * Use case that reads the admin API version string from the debug repository on the IO dispatcher.
 */
package com.valnolio.inthegametv.domain.useCase.debug

import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase

import kotlinx.coroutines.Dispatchers

class GetAdminAPIVersion(
    private val debugRepository: DebugRepository
) : SimpleUseCase<Unit, String>(Dispatchers.IO) {
    override suspend fun execute(parameters: Unit): String =
        try {
            debugRepository.getAdminAPIVersion()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
}
