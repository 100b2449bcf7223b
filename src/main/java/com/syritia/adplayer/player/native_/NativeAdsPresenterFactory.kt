package com.syritia.adplayer.player.native_

import android.view.ViewGroup
import com.syritia.adplayer.player.web.NativeJsBridge
import com.syritia.adplayer.tags.PlayerGuiState
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.player.web.JsNativeIncoming
import kotlinx.coroutines.flow.StateFlow

/**
 * Where the players of tags get the presenter that plays an ad natively; registered by the SDK's
 * start.
 */
internal interface NativeAdsPresenterFactory : DiProvidable {
    /**
     * A presenter for the page's [request], playing over the web player in [container] and
     * answering the page through [bridge].
     */
    fun create(
        container: ViewGroup,
        bridge: NativeJsBridge,
        request: JsNativeIncoming.InitAd,
        guiState: StateFlow<PlayerGuiState>,
        onFullscreenToggle: () -> Unit,
    ): NativeAdsPresenter

    companion object {
        fun init() {
            lock.lock {
                di.registerSingleton(NativeAdsPresenterFactory::class, null) {
                    object : NativeAdsPresenterFactory {
                        override fun create(
                            container: ViewGroup,
                            bridge: NativeJsBridge,
                            request: JsNativeIncoming.InitAd,
                            guiState: StateFlow<PlayerGuiState>,
                            onFullscreenToggle: () -> Unit,
                        ): NativeAdsPresenter = NativeAdsPresenterImpl(container, bridge, request, guiState, onFullscreenToggle)
                    }
                }
            }
        }
    }
}
