package com.syritia.adplayer.player.native_.ima

import android.content.Context
import android.view.ViewGroup
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

/**
 * Where the native player gets what resolves its ads (the IMA ads manager); registered by the
 * SDK's start.
 */
internal interface NativePlayerAdsResolversFactory : DiProvidable {
    /** Resolves ad tags with IMA, its ad UI in [adContainer] and its ads played by [player]. */
    fun create(context: Context, adContainer: ViewGroup, player: VideoAdPlayer): ImaAdsResolver

    companion object {
        fun init() {
            lock.lock {
                di.registerSingleton(NativePlayerAdsResolversFactory::class, null) {
                    object : NativePlayerAdsResolversFactory {
                        override fun create(context: Context, adContainer: ViewGroup, player: VideoAdPlayer) =
                            ImaAdsResolver(context, adContainer, player)
                    }
                }
            }
        }
    }
}
