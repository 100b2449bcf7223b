package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateOncePerUser

/**
 * Depends on FetchViewedActivityIdsFactory(), read each time invoke runs.
 */
internal object ValidateOncePerUserFactory : () -> ValidateOncePerUser {
  override fun invoke(): ValidateOncePerUser = ValidateOncePerUser(fetchViewedActivityIds =
      FetchViewedActivityIdsFactory())
}
