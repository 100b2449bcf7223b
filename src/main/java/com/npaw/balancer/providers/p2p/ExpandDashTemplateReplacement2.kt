/*
 * Regex replacement function that ignores the match and substitutes the fixed string given at
 * construction.
 */
package com.npaw.balancer.providers.p2p

import kotlin.text.MatchResult

internal class ExpandDashTemplateReplacement2(private val replacement: String) : (MatchResult) -> CharSequence {
    override fun invoke(it: MatchResult): CharSequence = replacement
}
