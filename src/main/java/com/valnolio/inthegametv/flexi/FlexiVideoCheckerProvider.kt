/*
 * Singleton factory that builds a fresh FlexiVideoCheckerImpl on each call, wired with a new
 * NetworkCallExecutorImpl.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.FlexiVideoCheckerImpl

internal object FlexiVideoCheckerProvider : () -> FlexiVideoCheckerImpl {
    override fun invoke() = FlexiVideoCheckerImpl(NetworkCallExecutorImpl())
}
