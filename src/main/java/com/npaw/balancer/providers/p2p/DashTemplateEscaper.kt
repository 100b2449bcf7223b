/*
 * Escapes a string so it can be matched literally as a Regex pattern.
 */
package com.npaw.balancer.providers.p2p

import kotlin.text.Regex

internal object DashTemplateEscaper : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence = Regex.escape(it)
}
