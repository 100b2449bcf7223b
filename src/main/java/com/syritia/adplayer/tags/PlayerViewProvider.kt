/*
 * Builds each tag's player view through the DI container: init registers one provider, and each
 * createPlayerView call returns a new PlayerWrapperView for the given tag and display data.
 */
package com.syritia.adplayer.tags

import android.content.Context
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.player.PlayerWrapperView
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.player.PlayerDisplayData

/**
 * Makes the player view of a tag when a placement first needs it.
 */
internal interface PlayerViewProvider : DiProvidable {
    fun createPlayerView(context: Context, tag: PlayerTagImpl, displayData: PlayerDisplayData): PlayerWrapper

    companion object {
        fun init() {
            lock.lock {
                // Registered under the DI lock with no qualifier; the provider keeps no state, so
                // each view it makes depends only on the arguments passed in.
                di.registerSingleton(PlayerViewProvider::class, null) {
                    object : PlayerViewProvider {
                        override fun createPlayerView(context: Context, tag: PlayerTagImpl, displayData: PlayerDisplayData): PlayerWrapper =
                            PlayerWrapperView(context, tag, displayData)
                    }
                }
            }
        }
    }
}
