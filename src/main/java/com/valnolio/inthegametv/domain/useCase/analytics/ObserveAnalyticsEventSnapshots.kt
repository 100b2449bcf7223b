/*
 * Exposes the repository's stream of analytics event snapshots as a flow of Resource values,
 * passing Dispatchers.IO to the flow use case base.
 */
package com.valnolio.inthegametv.domain.useCase.analytics

import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.repository.AnalyticsRepository
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ObserveAnalyticsEventSnapshots(
    private val analyticsRepository: AnalyticsRepository
) : FlowUseCase<Unit, AnalyticsEventSnapshot>(
    coroutineDispatcher = Dispatchers.IO
) {
    override fun execute(parameters: Unit): Flow<Resource<AnalyticsEventSnapshot>> {
            // Every emitted snapshot becomes Resource.Success; nothing here produces another
            // Resource state.
            return analyticsRepository.observeAnalyticsEvent().map {
                Resource.Success(it)
            }
        }
}
