/*
 * No-argument callback that does nothing, for callers that require a continuation.
 */
package com.valnolio.inthegametv.flexi

object ProceedNoop : () -> Unit {
    override fun invoke() {}

}
