/*
 * Hands an injection log straight to the channel repository, given Dispatchers.IO. It has no
 * duplicate check, unlike AddInjectionLogIfAbsent.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.data.InjectionLog
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class AddInjectionLog(
    private val channelRepository: ChannelRepository
): UseCase<InjectionLog, Unit>(Dispatchers.IO) {
    override suspend fun execute(parameters: InjectionLog) {
        channelRepository.addInjectionLog(parameters)
    }
}
