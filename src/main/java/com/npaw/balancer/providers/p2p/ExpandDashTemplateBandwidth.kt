/*
 * Regex replacement function that turns every match into the stored bandwidth, or empty text when
 * the bandwidth is null.
 */
package com.npaw.balancer.providers.p2p

import kotlin.text.MatchResult

internal class ExpandDashTemplateBandwidth(private val bandwidth: String?) : (MatchResult) -> CharSequence {
    override fun invoke(it: MatchResult): CharSequence = bandwidth.orEmpty()
}
