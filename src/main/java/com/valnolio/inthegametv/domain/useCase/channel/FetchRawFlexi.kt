/*
 * Wraps the repository's flexi fetch in a use case that is given the IO dispatcher. Any exception
 * other than cancellation has its stack trace printed and ends in a null result.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ActivityRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers

/**
 * Fetches a flexi's JSON as it is, from its URL. A failed fetch gives null.
 */
internal class FetchRawFlexi(private val activityRepository: ActivityRepository) :
    SimpleUseCase<FetchRawFlexi.Param, String?>(Dispatchers.IO) {

    data class Param(val url: String)

    override suspend fun execute(parameters: Param): String? {
        try {
            return activityRepository.fetchFlexiByUrl(parameters.url)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being reported as a
            // failed fetch.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
