package com.syritia.adplayer.player.native_.ima

import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

/**
 * Where the native player gets what resolves its ads (the IMA ads manager); registered by the
 * SDK's start. No member is asked of it yet.
 */
internal interface NativePlayerAdsResolversFactory : DiProvidable {
    companion object {
        fun init() {
            lock.lock {
                di.registerSingleton(NativePlayerAdsResolversFactory::class, null) { object : NativePlayerAdsResolversFactory {} }
            }
        }
    }
}
