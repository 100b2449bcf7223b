/*
 * Shows a pause ad once the video has stayed paused for a while, and closes that ad when playback
 * resumes. videoPaused cancels any pending pause work and launches a coroutine that waits, checks
 * the pause flags, fetches a clock for the current device type and passes it to displayClock.
 * videoPlaying cancels that pending work and, for a user-initiated resume, closes the last shown
 * clock through the flexi or sequence callback. pauseJob and lastPauseAdClock are the state shared
 * by both methods.
 */
package com.valnolio.inthegametv

import android.content.Context

import androidx.lifecycle.LifecycleCoroutineScope

import com.valnolio.inthegametv.di.FetchPauseAdClockFactory
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.ActualClock
import com.valnolio.inthegametv.domain.model.Clock
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.channel.FetchPauseAdClock
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.isPortrait

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PauseAdController(
    private val displayClock: suspend (ActualClock) -> Unit,
    private val closeFlexi: (String) -> Unit,
    private val closeSequence: (String) -> Unit,
    private val lifecycleScope: () -> LifecycleCoroutineScope,
    contextDelegate: () -> Context
) {
    private var pauseJob: Job? = null
    /**
     * Set only after a fetched clock is handed to displayClock, and cleared on every videoPlaying
     * call.
     */
    private var lastPauseAdClock: Clock? = null
    /**
     * Resolved once at construction, so later device checks use this same Context.
     */
    private val context: Context = contextDelegate()

    fun videoPlaying(initiatedBySdk: Boolean) {
        Logger.d(
            javaClass.simpleName,
            "videoPlaying lastId ${lastPauseAdClock?.id} lastModule ${
                lastPauseAdClock?.module?.let { ActivityType.asActivityType(it) }
            } initiatedBySdk=$initiatedBySdk"
        )
        pauseJob?.cancel()
        // Id and module are captured before the field is cleared, so the close callbacks still get
        // the shown clock.
        val lastClockId = lastPauseAdClock?.id
        val lastClockModule = lastPauseAdClock?.module?.let { ActivityType.asActivityType(it) }
        lastPauseAdClock = null
        // Nothing is closed when no clock was shown, the id is empty, the module maps to no
        // ActivityType, or the resume came from the SDK; the field is cleared in every case.
        if (!lastClockId.isNullOrEmpty() && lastClockModule != null && !initiatedBySdk) {
            if (lastClockModule == ActivityType.FLEXI) {
                closeFlexi(lastClockId)
            }
            if (lastClockModule == ActivityType.SEQUENCE) {
                closeSequence(lastClockId)
            }
        }
    }

    fun videoPaused(initiatedBySdk: Boolean, playWhenReady: Boolean) {
        Logger.d(javaClass.simpleName, "videoPaused initiatedBySdk $initiatedBySdk playWhenReady $playWhenReady")
        pauseJob?.cancel()
        pauseJob = lifecycleScope().launch {
            // wait before fetching the pause ad, so short pauses show nothing
            delay(2000)
            // These flags are the values passed when the pause happened, checked only after the
            // delay.
            if (initiatedBySdk || playWhenReady) return@launch
            // Portrait gives MOBILE_PORTRAIT, landscape gives MOBILE, and anything else gives
            // SMART_TV; a non-success result ends the coroutine without showing anything.
            val displayClock =
                FetchPauseAdClockFactory()(
                    FetchPauseAdClock.Param(
                        device = if (context.isPortrait()) {
                            Device.MOBILE_PORTRAIT
                        } else if (DeviceUtils.isLandscape(context)) {
                            Device.MOBILE
                        } else {
                            Device.SMART_TV
                        }
                    )
                ).let {
                    (it as? Resource.Success)?.value
                } ?: return@launch
            // An equal clock fetched on a later pause is not shown again until a resume clears the
            // field.
            if (lastPauseAdClock != displayClock) {
                Logger.d(this@PauseAdController.javaClass.simpleName, "videoPaused displayClock $displayClock")
                lastPauseAdClock = displayClock
                this@PauseAdController.displayClock(
                    displayClock.toPreparedClock(emptyList())
                )
            }
        }
    }
}
