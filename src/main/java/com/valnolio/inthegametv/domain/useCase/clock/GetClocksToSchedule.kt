/*
 * Builds the clock schedule: the current channel's clocks plus runtime clocks are prepared with
 * ads metadata, then pause ads and clocks failing the time or once-per-user check are dropped, and
 * the rest are grouped by effective time. Any exception yields an empty result.
 */
package com.valnolio.inthegametv.domain.useCase.clock

import com.valnolio.inthegametv.domain.model.ActualClock
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateOncePerUser
import com.valnolio.inthegametv.utils.LazySuspend
import kotlinx.coroutines.Dispatchers

class GetClocksToSchedule(
    private val channelRepository: ChannelRepository,
    private val validateOncePerUser: ValidateOncePerUser,
) : SimpleUseCase<GetClocksToSchedule.Param, GetClocksToSchedule.Out>(Dispatchers.IO) {

    data class Param(val currentTime: Long, val lastPausedClockID: String?)
    /**
     * lastClockId is the id of the last clock the filter rejected, or null when none was rejected.
     */
    data class Out(val clocks: Map<Long, List<ActualClock>>, val lastClockId: String?)

    @Suppress("SwallowedException")
    override suspend fun execute(parameters: Param): Out {
        return try {
            // Get parameters
            val (currentTime, lastPausedClockID) = parameters
            var lastClockId: String? = null

            // Get clocks of the channel and map them to ActualClock
            val clocks = (channelRepository.getCurrentChannel().clocks.orEmpty() + channelRepository.getRuntimeClocks())
                .map { it.toPreparedClock(channelRepository.getAdsMetadata()) }

            // Get actual clocks to schedule
            val clocksToSchedule = clocks
                // Filter pause ad clocks (they shouldn't be scheduled)
                .filter { !it.isPauseAd() }
                // Filter invalid clocks
                .filter {
                    val isValid = it.isValid(currentTime, lastPausedClockID)
                    // Both conditions short-circuit, so a clock failing isValid never reaches the
                    // per-user check; that check runs only for clocks that pass.
                    val isValidForUser = LazySuspend { validateOncePerUser(it) }

                    // Overwritten on each rejection, so it ends as the last rejected clock in
                    // channel-then-runtime order.
                    if (!isValid || !isValidForUser()) lastClockId = it.id

                    isValid && isValidForUser()
                }
                // Group clocks by their time
                .groupBy { it.effectiveTime }

            Out(clocksToSchedule, lastClockId)
        } catch (e: Exception) {
            e.printStackTrace()
            Out(emptyMap(), null)
        }
    }

    /**
     * The clock's oncePerUser flag is passed on as hideAnswered.
     */
    private suspend fun validateOncePerUser(clock: ActualClock): Boolean = validateOncePerUser(
        ValidateOncePerUser.Param(
            id = clock.id,
            type = clock.module,
            hideAnswered = clock.oncePerUser
        )
    )
}
