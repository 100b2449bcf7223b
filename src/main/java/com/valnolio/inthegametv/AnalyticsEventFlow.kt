/*
 * Exposes a Flow of Resource-wrapped snapshots as a plain snapshot flow: collecting it collects
 * the source through AnalyticsEventCollector, so only successful values arrive.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.useCase.base.Resource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AnalyticsEventFlow(
    private val flow: Flow<Resource<AnalyticsEventSnapshot>>,
) : Flow<AnalyticsEventSnapshot> {
    override suspend fun collect(collector: FlowCollector<AnalyticsEventSnapshot>) =
        flow.collect(AnalyticsEventCollector(collector))
}
