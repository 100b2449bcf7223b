/*
 * Picks the nearest clock at or before a given clock that the user still has to answer, and
 * returns it prepared with the ads metadata. Clocks are collected in channel order up to the given
 * id. They are then searched backwards, skipping clocks the user answered correctly and clocks the
 * once-per-user validation rejects.
 */
package com.valnolio.inthegametv.domain.useCase.clock

import com.valnolio.inthegametv.domain.model.ActualClock
import com.valnolio.inthegametv.domain.model.Clock
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateOncePerUser
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers

class GetLastRepeatableClock constructor(
    private val channelRepository: ChannelRepository,
    private val userRepository: UserRepository,
    private val validateOncePerUser: ValidateOncePerUser
) : UseCase<GetLastRepeatableClock.GetLastRepeatableClockParams, ActualClock>(Dispatchers.IO) {

    override suspend fun execute(parameters: GetLastRepeatableClockParams): ActualClock {
        val currentUser = userRepository.fetchCurrentUser()
        val filteredClocks = ArrayList<Clock>()
        for (clock in channelRepository.getCurrentChannel().clocks.orEmpty()) {
            Logger.d(this::class.java.simpleName, "clock id ${clock.id}, last clock id ${parameters.lastClockId} current clock sequenceId ${parameters.currentClockSequenceId}")
            // The given clock is kept only when it equals the current sequence id. For A, B, C, D
            // with lastClockId C, this yields A, B, or A, B, C when C is also the sequence id. If
            // C is absent, every clock is collected.
            if (clock.id != parameters.lastClockId || parameters.lastClockId == parameters.currentClockSequenceId){
                filteredClocks.add(clock)
            }
            if (clock.id == parameters.lastClockId){
                break
            }
        }
        // first throws NoSuchElementException when no collected clock passes, so callers get an
        // exception rather than null.
        return filteredClocks.reversed().first { clock ->
            val clockResponse = currentUser.activities.firstOrNull {
                it.id == clock.id
            }

            if (clockResponse == null || !clockResponse.isCorrect) {
                validateOncePerUser.invoke(ValidateOncePerUser.Param(
                    id = clock.id,
                    type = clock.module,
                    hideAnswered = clock.oncePerUser,
                    isClock = true
                ))
            } else {
                false
            }

        }.toPreparedClock(channelRepository.getAdsMetadata())
    }

    data class GetLastRepeatableClockParams(
        val lastClockId: String,
        val currentClockSequenceId: String?
    )
}
