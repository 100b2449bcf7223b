/*
 * Sends one analytics event of the given type for a channel, with metadata taken from the overlay
 * view's context.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.SendAnalyticsEventFactory
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.useCase.analytics.SendAnalyticsEvent
import com.valnolio.inthegametv.utils.AnalyticsUtils
import com.valnolio.inthegametv.utils.AnalyticsUtils.metadata

internal class SendAnalyticsEventAction(
    private val info: AnalyticsInfo,
    private val type: String,
    private val view: ITGOverlayView,
    private val channelSlug: String,
) {
    /**
     * A new factory is built on every call, and the metadata is read from the context at call
     * time, not at construction.
     */
    suspend operator fun invoke() = SendAnalyticsEventFactory()(
        parameters = SendAnalyticsEvent.Param(
            analyticsInfo = info,
            type = type,
            analyticsMetadata = view.context.metadata(),
            channelSlug = channelSlug
        )
    )
}
