package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import android.widget.FrameLayout

/**
 * Activates the Reels V2 feature, if a reels handler is present.
 *
 * @param config The reels configuration (ConfigMain)
 * @param playerContainer The container FrameLayout where the player will be added
 */
internal fun VelbeVel.activateReels(config: ConfigMain, playerContainer: FrameLayout) {
    // Does nothing when reelsHandler is null. msConfig is passed as it is and may be null.
    reelsHandler?.activate(
        config,
        playerContainer,
        msConfig,
        msCallbacks
    )
}
