/*
 * Moshi-mapped settings payload whose four nested settings blocks default to freshly built
 * instances when their keys are absent, while the free-form options map stays null unless
 * supplied.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CustomData(
    @Json(name = "latencyProbe")
    val latencyProbeSettings: LatencyProbeSettings = LatencyProbeSettings(),
    @Json(name = "cdnBWEstimation")
    val cdnBandwidthEstimationSettings: CdnBandwidthEstimationSettings = CdnBandwidthEstimationSettings(),
    @Json(name = "bolina")
    val bolinaSettings: BolinaSettings = BolinaSettings(),
    @Json(name = "cdnTimeout")
    val cdnTimeoutSettings: CdnTimeoutSettings = CdnTimeoutSettings(),
    @Json(name = "options")
    val options: Map<String, Any>? = null,
)
