/*
 * Turns the media info already loaded into the player into a single outcome: an ad-blocker dialog,
 * a displayed error, a thrown error, or a prepared player. run checks these in a fixed order and
 * returns early for the ad-block gate and for an error message, while embed errors are only
 * recorded. Each preparation branch follows the same sequence on the player: optionally build
 * msMediaItem from the url, set the audio manager, copy mediaInfoConfig into
 * internalMediaInfoConfig, then call preparePlayer and initializeITG.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.utils.showAlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope

class PlayerPreparation(
    private val player: VelbeVel,
    private val config: VelbeVelConfig
) {
    suspend fun run(scope: CoroutineScope) {
        // Block playback while an ad blocker is detected
        if(player.mediaInfo?.player?.adblock_detector == true)
        {
            // Without a locale-free context the ad-block check is skipped and preparation
            // continues.
            player.msContextWithoutLocale?.let { context ->
                if (!player.adBlockCheck(context,"admob.com"))
                {
                    // When the check for the given host fails, the retry button resets the player
                    // and the close button sends onPlayerClosed to every callback.
                    showAlertDialog(
                        context,
                        player.msContext?.getString(R.string.error_title) ?: "ERROR",
                        player.msContext?.getString(R.string.ad_blocker_message) ?: "It seems you're using an ad blocker. Please disable it to continue using the app.",
                        player.msContext?.getString(R.string.retry) ?: "Retry",
                        player.msContext?.getString(R.string.close) ?: "Close",
                        positiveButtonListener = {
                            dialog -> onAdBlockRetry(player, scope, dialog)
                        },
                        negativeButtonListener = {
                            for (ms in player.msCallbacks)
                                ms?.onPlayerClosed()
                        },
                        largeMargins = false
                    )
                    // Nothing is prepared here, so only the retry path brings the player back
                    // through setup.
                    return
                }
            }
        }

        // Embed errors are kept as pending. When needReload is set, each callback receives them at
        // once and the pending value is cleared. Preparation continues either way.
        if (player.mediaInfoConfig.embedErrors != null) {
            player.pendigEmbedError = player.mediaInfoConfig.embedErrors
            player.msConfig?.let {
                if (it.needReload) {
                    for (ms in player.msCallbacks) {
                        ms?.onEmbedErrors(player.pendigEmbedError)
                    }
                    player.pendigEmbedError = null
                }
            }
        }
        // An error message ends run without preparing. It is stored as pendingError, sent to the
        // callbacks and cleared when needReload is set, and shown in the message layout.
        if (player.mediaInfoConfig.errorMessage != null) {
            player.pendingError = player.mediaInfoConfig.errorMessage.toString()
            player.msConfig?.let {
                if (it.showControls) {
                    val inflater: LayoutInflater =
                        player.msContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val messageLayout = inflater.inflate(R.layout.messages, null)
                    player.msplayerView?.addView(messageLayout)
                    player.setupMessageLayoutDismissButton(messageLayout)
                }
            }

            player.msConfig?.let {
                if (it.needReload) {
                    for (ms in player.msCallbacks) {
                        ms?.onError(player.pendingError)
                    }
                    player.pendingError = null
                }
            }
            if (player.msplayerView?.findViewById<RelativeLayout>(R.id.message_layout) != null) {
                player.msplayerView?.findViewById<RelativeLayout>(R.id.message_layout)?.visibility =
                    RelativeLayout.VISIBLE
                val messageTextView: TextView? =
                    player.msplayerView?.findViewById(R.id.message_text_view)
                if (messageTextView != null) {
                    // The text comes from errorMessage itself, so clearing pendingError above does
                    // not blank it.
                    messageTextView.text = player.mediaInfoConfig.errorMessage
                }
            }
            return
        }

        // A stored error is thrown to the caller and takes precedence over both the DAI branch and
        // the url branches.
        if (player.mediaInfoConfig.error != null) throw player.mediaInfoConfig.error!!
        else if (player.mediaInfoConfig.google_dai_assetKey != null || player.mediaInfoConfig.google_dai_assetKey_dash != null) {
            // This runs before url is read, so the url checks below see whatever it leaves in
            // mediaInfoConfig.
            player.resolveGoogleDaiFromMediaInfoConfig(
                player.mediaInfoConfig,
                config
            )

            player.mediaInfoConfig.url?.let { url ->
                player.addVideoUrl(url);
            }
            if (player.mediaInfoConfig.url != null) {
                player.msMediaItem = player.CreateMediaItem(
                    config,
                    player.mediaInfoConfig
                );
            }

            player.setAudioManager(config)
            player.internalMediaInfoConfig = player.mediaInfoConfig
            player.preparePlayer(config)
            player.initializeITG()
        } else if (player.mediaInfoConfig.source_id.isNullOrEmpty() || player.mediaInfoConfig.video_id.isNullOrEmpty()) {
            player.mediaInfoConfig.url?.let { url ->
                player.addVideoUrl(url);
            }
            if (player.mediaInfoConfig.url != null) {
                player.msMediaItem = player.CreateMediaItem(
                    config,
                    player.mediaInfoConfig
                );
            }

            player.setAudioManager(config)
            player.internalMediaInfoConfig = player.mediaInfoConfig

            player.preparePlayer(config)
            player.initializeITG()
        } else {
            player.setAudioManager(config)
            player.internalMediaInfoConfig = player.mediaInfoConfig

            if (player.mediaInfoConfig.url != null) {
                player.msMediaItem = player.CreateMediaItem(
                    config,
                    player.mediaInfoConfig
                );
            }

            player.preparePlayer(config)
            player.initializeITG()
        }
    }
    private fun onAdBlockRetry(player: VelbeVel, scope: CoroutineScope, di : DialogInterface) {
        // With no msConfig the retry does nothing. Otherwise the player is stopped and both ad
        // loaders are released before setup is called again with true.
        player.msConfig?.let { msConfig ->
            player.msPlayer?.stop()
            player.releaseServerSideAdsLoader()
            player.releaseAdsLoader()
            player.setup(msConfig, true)
        }
    }
}
