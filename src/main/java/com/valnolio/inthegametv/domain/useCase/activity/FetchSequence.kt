package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.model.SequenceExtended
import com.valnolio.inthegametv.domain.repository.ActivityRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers

class FetchSequence(private val activityRepository: ActivityRepository) :
    SimpleUseCase<FetchSequence.Param, SequenceExtended?>(Dispatchers.IO) {

    data class Param(val id: String)

    /**
     * Cancellation is rethrown; any other exception from the repository is printed and becomes null, so callers cannot tell a
     * failed fetch from a missing sequence.
     */
    override suspend fun execute(parameters: Param): SequenceExtended? {
        try {
            val sequence = activityRepository.fetchSequence(parameters.id)

            return sequence
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
