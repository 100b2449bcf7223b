// Stand-in for the consent SDK's (not served by any registry) event type that
// io.didomi.sdk.apiEvents.MetricsApiEvent implements: only the members it overrides.
package io.didomi.sdk

import io.didomi.sdk.apiEvents.User

interface ApiEvent {
    val rate: Float
    val uuidSampleChars: Int
    val user: User
    val parameters: EventParameters?
}
