package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.PreparePauseAdUnit

/**
 * Each call builds a new PreparePauseAdUnit, combining one repository with three use cases from
 * their factories.
 */
internal object PreparePauseAdUnitFactory : () -> PreparePauseAdUnit {
    override fun invoke(): PreparePauseAdUnit {
        return PreparePauseAdUnit(
            channelRepository = RepositoryModule.channelRepository,
            fetchFlexi = FetchFlexiFactory(),
            fetchSequence = FetchSequenceFactory(),
            findSequence = FindSequenceFactory(),
        )
    }
}
