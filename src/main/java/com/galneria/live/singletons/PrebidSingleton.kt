package com.galneria.live.singletons

import com.galneria.live.ads.modelo.PrebidInitializationData

/** The app's Prebid setup, once the backend has sent it (null before). */
object PrebidSingleton {
    var value: PrebidInitializationData? = null
}
