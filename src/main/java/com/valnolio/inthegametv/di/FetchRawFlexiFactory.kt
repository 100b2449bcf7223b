/*
 * Builds FetchRawFlexi from the activity repository, even though the use case is imported from the
 * channel package.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.FetchRawFlexi

internal object FetchRawFlexiFactory : () -> FetchRawFlexi {
    override fun invoke() =
        FetchRawFlexi(RepositoryModule.activityRepository)
}
