/*
 * Produces a new IsAllBlocked per call, giving it the session settings repository read from
 * RepositoryModule when invoked.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.IsAllBlocked

internal object IsAllBlockedFactory : () -> IsAllBlocked {
    override fun invoke(): IsAllBlocked {
        return IsAllBlocked(
            sessionSettingsRepository = RepositoryModule.sessionSettingsRepository,
        )
    }
}
