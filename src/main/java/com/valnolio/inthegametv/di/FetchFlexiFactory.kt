/*
 * Returns a FetchFlexi per call, backed by the activity repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.FetchFlexi

internal object FetchFlexiFactory : () -> FetchFlexi {
    override fun invoke() =
        FetchFlexi(RepositoryModule.activityRepository)
}
