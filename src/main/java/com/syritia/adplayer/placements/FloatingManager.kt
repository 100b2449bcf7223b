package com.syritia.adplayer.placements

import android.view.ViewGroup
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

/**
 * Shows the playing tag's player floating in its placement's floating scope while it plays out of
 * view.
 */
internal interface FloatingManager : DiProvidable {
    fun init()
    fun onCloseClicked(tagId: TagId, scope: ViewGroup)

    companion object {
        fun init() {
            lock.lock { di.registerSingleton(FloatingManager::class, null) { FloatingManagerImpl() } }
        }
    }
}
