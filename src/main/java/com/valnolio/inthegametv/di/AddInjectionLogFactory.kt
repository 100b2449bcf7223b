/*
 * Builds a fresh AddInjectionLog per invoke, backed by RepositoryModule's channel repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.AddInjectionLog

internal object AddInjectionLogFactory : () -> AddInjectionLog {
    override fun invoke() = AddInjectionLog(RepositoryModule.channelRepository)
}
