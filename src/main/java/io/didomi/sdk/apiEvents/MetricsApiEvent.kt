package io.didomi.sdk.apiEvents

import io.didomi.sdk.ApiEvent
import io.didomi.sdk.EventParameters
import io.didomi.sdk.TimeProvider

/**
 * Event of type `metrics`.
 *
 * @param uuidSampleChars number of chars of the uuid sample, not serialized.
 * Defaults to 5.
 */
data class MetricsApiEvent(
    val type: String = "metrics",
    val timestamp: String = TimeProvider.currentTime().toString(),
    override val rate: Float,
    @Transient override val uuidSampleChars: Int = 5,
    override val user: User,
    val source: Source,
    override val parameters: EventParameters?
) : ApiEvent
