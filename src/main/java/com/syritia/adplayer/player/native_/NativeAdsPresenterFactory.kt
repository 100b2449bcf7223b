package com.syritia.adplayer.player.native_

import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

/**
 * Where the players of tags get the presenter that plays an ad natively; registered by the SDK's
 * start. No member is asked of it yet.
 */
internal interface NativeAdsPresenterFactory : DiProvidable {
    companion object {
        fun init() {
            lock.lock { di.registerSingleton(NativeAdsPresenterFactory::class, null) { object : NativeAdsPresenterFactory {} } }
        }
    }
}
