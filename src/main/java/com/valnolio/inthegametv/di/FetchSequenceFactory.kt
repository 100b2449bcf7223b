/*
 * Returns a new FetchSequence per call, backed by the activity repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.FetchSequence

internal object FetchSequenceFactory : () -> FetchSequence {
    override fun invoke() = FetchSequence(RepositoryModule.activityRepository)
}
