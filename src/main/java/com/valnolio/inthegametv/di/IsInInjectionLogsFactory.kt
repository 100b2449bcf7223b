/*
 * Every invoke returns a newly constructed IsInInjectionLogs that is given the channel repository
 * read from RepositoryModule at call time.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.IsInInjectionLogs

internal object IsInInjectionLogsFactory : () -> IsInInjectionLogs {
    override fun invoke(): IsInInjectionLogs {
        return IsInInjectionLogs(
            channelRepository = RepositoryModule.channelRepository,
        )
    }
}
