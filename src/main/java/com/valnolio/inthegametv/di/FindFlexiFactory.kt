/*
 * Returns a new FindFlexi per call, backed by the channel repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.FindFlexi

internal object FindFlexiFactory : () -> FindFlexi {
    override fun invoke() = FindFlexi(RepositoryModule.channelRepository)
}
