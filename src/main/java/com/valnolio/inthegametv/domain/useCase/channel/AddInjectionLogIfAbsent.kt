/*
 * Stores an injection log only when no stored log matches it, and reports whether a match was
 * already there.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.data.InjectionLog
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class AddInjectionLogIfAbsent(
    private val channelRepository: ChannelRepository
): SimpleUseCase<InjectionLog, Boolean>(Dispatchers.IO) {
    override suspend fun execute(parameters: InjectionLog): Boolean {
        // Any stored log for which matches returns true blocks the insert, so the test is not
        // plain equality.
        val hasInjectionLogId = channelRepository.getInjectionLogs().any { it.matches(parameters) }

        if (!hasInjectionLogId) {
            channelRepository.addInjectionLog(parameters)
        }

        // True means the log was already present and nothing was written; false means it was just
        // added.
        return hasInjectionLogId
    }
}
