package com.npaw.analytics.app

import com.npaw.core.util.StringUtil

/**
 * Puts an event's custom dimensions and metrics in its top level params, as sent.
 */
object AppUtils {
    fun populateDimensionsParams(dimensions: Map<String, String>, topParams: MutableMap<String, String>) {
        if (dimensions.isNotEmpty()) topParams["dimensions"] = StringUtil.toString(dimensions)
    }

    fun populateMetricsParams(metrics: Map<String, Double>, topParams: MutableMap<String, String>) {
        if (metrics.isNotEmpty()) topParams["values"] = StringUtil.toString(metrics)
    }
}
