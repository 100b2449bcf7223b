/*
 * Finds the id of the last clock in the current channel that fails either its validity check or
 * the once-per-user validation, judged against the given time and the last paused id. Each stored
 * clock is first turned into a prepared clock using the ads metadata, and any exception gives an
 * empty result.
 */
package com.valnolio.inthegametv.domain.useCase.clock

import com.valnolio.inthegametv.domain.model.ActualClock
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateOncePerUser
import com.valnolio.inthegametv.utils.LazySuspend
import kotlinx.coroutines.Dispatchers

class GetLastClockId constructor(
    private val channelRepository: ChannelRepository,
    private val validateOncePerUser: ValidateOncePerUser
) : SimpleUseCase<GetLastClockId.Param, GetLastClockId.Out>(Dispatchers.IO) {

    /**
     * Later matches overwrite earlier ones. For clocks A, B, C where A and C fail a check, the
     * result is C. With no clocks, or no failing clock, it is null.
     */
    override suspend fun execute(parameters: Param): Out {
        val currentTime = parameters.currentTime
        val lastExecutedClockId = parameters.lastPausedClockID
        var nextClockId: String? = null
        try {
            channelRepository.getCurrentChannel().clocks
                .orEmpty()
                .map {
                    // The ads metadata is fetched again for every clock.
                    it.toPreparedClock(channelRepository.getAdsMetadata())
                }
                .forEach {
                    // The once-per-user check only runs for clocks that are valid at the current time
                    val lazyValidateOncePerUser = LazySuspend { validateOncePerUser(it) }
                    if (!it.isValid(currentTime, lastExecutedClockId) || !lazyValidateOncePerUser()) {
                        nextClockId = it.id
                    }
                }
        } catch (exception: Exception) {
            exception.printStackTrace()
            return Out(null)
        }
        return Out(nextClockId)
    }

    private suspend fun validateOncePerUser(actualClock: ActualClock): Boolean {
        return validateOncePerUser.invoke(ValidateOncePerUser.Param(
            id = actualClock.id,
            type = actualClock.module,
            hideAnswered = actualClock.oncePerUser
        ))
    }
    data class Param(
        val currentTime: Long,
        val lastPausedClockID: String?
    )

    data class Out(
        val lastClockId: String?
    )
}
