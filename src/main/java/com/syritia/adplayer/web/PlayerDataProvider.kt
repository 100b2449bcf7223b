package com.syritia.adplayer.web

import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

/**
 * Where the web players get the data they hand to their pages; registered by the SDK's start. No
 * member is asked of it yet.
 */
internal interface PlayerDataProvider : DiProvidable {
    companion object {
        fun init() {
            lock.lock { di.registerSingleton(PlayerDataProvider::class, null) { object : PlayerDataProvider {} } }
        }
    }
}
