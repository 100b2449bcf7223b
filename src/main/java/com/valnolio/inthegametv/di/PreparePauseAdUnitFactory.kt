package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.PreparePauseAdUnit

/**
 * Each call builds a new PreparePauseAdUnit, combining one repository with three use cases from
 * UseCaseModule.
 */
internal object PreparePauseAdUnitFactory : () -> PreparePauseAdUnit {
    override fun invoke(): PreparePauseAdUnit {
        return PreparePauseAdUnit(
            channelRepository = RepositoryModule.channelRepository,
            fetchFlexi = UseCaseModule.fetchFlexi,
            fetchSequence = UseCaseModule.fetchSequence,
            findSequence = UseCaseModule.findSequence,
        )
    }
}
