/*
 * Returns a new FindSequence per call, backed by the channel repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.FindSequence

internal object FindSequenceFactory : () -> FindSequence {
    override fun invoke() =
        FindSequence(RepositoryModule.channelRepository)
}
