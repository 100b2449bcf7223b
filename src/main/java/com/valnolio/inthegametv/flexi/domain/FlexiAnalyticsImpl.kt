/*
 * Emits an analytics event by sending a GET for each of its URLs, first passing the URL through
 * ProcessVariables and ignoring any response body.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.di.ProcessVariablesFactory
import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class FlexiAnalyticsImpl(
    private val iNetworkCallExecutor: INetworkCallExecutor
) : IFlexiAnalytics {
    override suspend fun emit(flexiAnalyticsEvent: FlexiAnalyticsEvent) {
        Logger.d(javaClass.simpleName, "emit $flexiAnalyticsEvent")

        flexiAnalyticsEvent.analyticsUrls.forEach {
            // coroutineScope waits for its async child, so requests go out one at a time and emit
            // returns only after the last finishes; an empty list sends nothing.
            coroutineScope {
                async {
                    iNetworkCallExecutor.executeGetNoResponse(ProcessVariablesFactory()(ProcessVariables.Param(it, false)))
                }.start()
            }
        }
    }
}
