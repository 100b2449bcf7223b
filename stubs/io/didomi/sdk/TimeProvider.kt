// Stand-in for the consent SDK's (not served by any registry) clock, which MetricsApiEvent reads
// for its timestamp.
package io.didomi.sdk

object TimeProvider {
    /** The current time in milliseconds since the epoch. */
    fun currentTime(): Long = System.currentTimeMillis()
}
