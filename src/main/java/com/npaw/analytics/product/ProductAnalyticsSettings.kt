package com.npaw.analytics.product

import com.npaw.shared.extensions.Log
import com.npaw.analytics.utils.Log as AnalyticsLog

/**
 * Settings for ProductAnalytics.
 */
class ProductAnalyticsSettings {
    /** The minimum value is [HIGHLIGHT_CONTENT_AFTER_MINIMUM]. */
    var highlightContentAfter = HIGHLIGHT_CONTENT_AFTER_MINIMUM

    var manageAnonymousUsers = false

    /** Determines if new experiments logic is involved. */
    var enableExperiments = false

    /** Determines if events are queued before the adapter is ready. */
    var enableEventQueueBeforeAdapterReady = false

    /**
     * Validates parameters introduced by the customer and set default values when invalid parameters are introduced.
     */
    fun validate() {
        // Values below 1000, such as 500, are replaced with 1000. Larger values are kept.
        if (this.highlightContentAfter < HIGHLIGHT_CONTENT_AFTER_MINIMUM) {
            // Brings AnalyticsLog members into scope for the Log.analytics call.
            with(AnalyticsLog) {
                Log.analytics.warn("Invalid highlightContentAfter value. Using default value instead.")
            }
            this.highlightContentAfter = HIGHLIGHT_CONTENT_AFTER_MINIMUM
        }
    }

    companion object {
        /**
         * 1 * 1000 = 1000 is both the default and the lowest accepted value.
         */
        private const val HIGHLIGHT_CONTENT_AFTER_MINIMUM: Long = 1 * 1000
    }
}
