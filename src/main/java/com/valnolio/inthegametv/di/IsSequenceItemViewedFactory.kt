/*
 * Returns a new IsSequenceItemViewed on every invoke, constructed with the user repository that
 * RepositoryModule exposes at call time.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.sequence.IsSequenceItemViewed

internal object IsSequenceItemViewedFactory : () -> IsSequenceItemViewed {
    override fun invoke(): IsSequenceItemViewed {
        return IsSequenceItemViewed(
            userRepository = RepositoryModule.userRepository,
        )
    }
}
