/*
 * Returns a new AddInjectionLogIfAbsent each time it is invoked, using the channel repository from
 * RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.AddInjectionLogIfAbsent

internal object AddInjectionLogIfAbsentFactory :
    () -> AddInjectionLogIfAbsent {
    override fun invoke() =
        AddInjectionLogIfAbsent(RepositoryModule.channelRepository)
}
