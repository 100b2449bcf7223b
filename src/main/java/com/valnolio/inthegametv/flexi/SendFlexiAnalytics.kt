/*
 * Sends the launch analytics event of a presentation, when it has one.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsImpl

suspend fun FlexiMainComponent.FlexiPresentation?.sendFlexiAnalytics() {
    // A null anywhere in the chain, the receiver included, skips sending; otherwise a new
    // FlexiAnalyticsImpl built on a new NetworkCallExecutorImpl emits the event.
    this
        ?.flexi
        ?.flexiModel
        ?.launch
        ?.analytics
        ?.toAnalyticsEvent()
        ?.let {
            FlexiAnalyticsImpl(
                NetworkCallExecutorImpl()
            ).emit(it)
        }
}
