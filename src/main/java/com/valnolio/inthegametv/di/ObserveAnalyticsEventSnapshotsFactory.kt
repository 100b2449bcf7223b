/*
 * Creates a new ObserveAnalyticsEventSnapshots on each invoke from RepositoryModule's
 * analyticsRepository property, the same property SendAnalyticsEventFactory reads for
 * SendAnalyticsEvent.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.analytics.ObserveAnalyticsEventSnapshots

internal object ObserveAnalyticsEventSnapshotsFactory : () -> ObserveAnalyticsEventSnapshots {
    override fun invoke(): ObserveAnalyticsEventSnapshots {
        return ObserveAnalyticsEventSnapshots(
            analyticsRepository = RepositoryModule.analyticsRepository,
        )
    }
}
