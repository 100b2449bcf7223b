/*
 * Constructs a new IsAllIncludingPauseAdBlocked on each invoke from the session settings
 * repository, the same RepositoryModule property that IsAllBlockedFactory passes to IsAllBlocked.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.IsAllIncludingPauseAdBlocked

internal object IsAllIncludingPauseAdBlockedFactory : () -> IsAllIncludingPauseAdBlocked {
    override fun invoke(): IsAllIncludingPauseAdBlocked {
        return IsAllIncludingPauseAdBlocked(
            sessionSettingsRepository = RepositoryModule.sessionSettingsRepository,
        )
    }
}
