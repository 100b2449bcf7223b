/*
 * Reports whether the given injection log is already recorded by testing each stored log with
 * matches against it.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.data.InjectionLog
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class IsInInjectionLogs(
    private val channelRepository: ChannelRepository
) : SimpleUseCase<InjectionLog, Boolean>(Dispatchers.IO) {
    override suspend fun execute(parameters: InjectionLog): Boolean {
        // An empty log list gives false, and any stops at the first match.
        return channelRepository.getInjectionLogs().any {
            it.matches(parameters)
        }
    }

}
