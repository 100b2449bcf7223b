package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.repository.ActivityRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.flexi.domain.model.Flexi

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers

class FetchFlexi(private val activityRepository: ActivityRepository) :
    SimpleUseCase<FetchFlexi.Param, Flexi?>(Dispatchers.IO) {

    data class Param(val id: String)

    /**
     * Any exception from the repository other than cancellation is printed and becomes null, so callers cannot tell a
     * failed fetch from a missing flexi.
     */
    override suspend fun execute(parameters: Param): Flexi? {
        try {
            val flexi = activityRepository.fetchFlexi(parameters.id)

            return flexi
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
