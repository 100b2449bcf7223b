/*
 * Wraps an IMA AdsManager: it registers error and event listeners, initializes the manager and
 * turns its callbacks into a StateFlow of coarse player states and a shared flow of events. Each
 * control method records the state it asks for in requestedState before calling the manager. The
 * event listener accepts STARTED, PAUSED and RESUMED as state changes only when they match that
 * request, so the state follows commands that were actually issued. destroy removes the listeners,
 * launches the manager's destroy on the main scope and forces the state to Stopped.
 */
package com.syritia.adplayer.player.native_.ima

import com.syritia.adplayer.utils.MutableSharedFlowConfigured
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdsManager
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Suppress("unused")
class ImaAdsManagerWrapper(private val adsManager: AdsManager) {
    private val TAG = ImaAdsManagerWrapper::class.simpleName.toString()

    // Resolved from the DI container while holding its lock
    private val coroutineContextProvider: CoroutineContextProvider by (lock.lock as Lock).withLock {
        di.inject(CoroutineContextProvider::class)
    }

    /**
     * Main-context scope used only by destroy to run adsManager.destroy.
     */
    private val uiScope = CoroutineScope(coroutineContextProvider.main)

    /**
     * Stays Loading until the first STARTED that follows a start request.
     */
    private val _state = MutableStateFlow<ImaAdsManagerState>(ImaAdsManagerState.Loading)
    val state: StateFlow<ImaAdsManagerState> = _state

    private val _events = MutableSharedFlowConfigured<ImaAdsManagerEvent>()
    val events: MutableSharedFlow<ImaAdsManagerEvent> = _events

    private val errorListener: AdErrorListener = AdErrorListener { adErrorEvent ->
        log(TAG, "addAdErrorListener() called with: adErrorEvent = $adErrorEvent")
        // A null error event is dropped rather than emitted.
        adErrorEvent?.let { _events.tryEmit(ImaAdsManagerEvent.Error(it)) }
    }
    private val eventsListener: AdEventListener = AdEventListener { adEvent ->
        log(TAG, "addAdEventListener() called with: adEvent = $adEvent")

        // Every other event type is first forwarded in its mapped form; progress is sent later as
        // a Progress event that carries the timing values.
        if (adEvent.type != AdEventType.AD_PROGRESS) {
            _events.tryEmit(adEvent.getManagerEvent())
        }

        when (adEvent.type) {
            AdEventType.STARTED -> {
                // STARTED is accepted only when start or resume asked for Playing. Clearing
                // requestedState then means a repeated STARTED is ignored, so Impression is
                // emitted once per request.
                if (requestedState !is ImaAdsManagerState.Playing) {
                    log(
                        TAG,
                        "AdsManager has started but state $requestedState was requested. Ignoring started event."
                    )
                    return@AdEventListener
                }
                requestedState = null
                _events.tryEmit(ImaAdsManagerEvent.Impression(adEvent))
                _state.tryEmit(ImaAdsManagerState.Playing)
            }
            AdEventType.PAUSED -> {
                // requestedState is not cleared here, so pause stays the accepted request until
                // another control method changes it.
                if (requestedState !is ImaAdsManagerState.Paused) {
                    log(
                        TAG,
                        "AdsManager has been paused but state $requestedState was requested. Ignoring paused event."
                    )
                    return@AdEventListener
                }
                _state.tryEmit(ImaAdsManagerState.Paused)
            }
            AdEventType.RESUMED -> {
                // Since an accepted STARTED clears requestedState, a later RESUMED is accepted
                // only after resume has been called.
                if (requestedState !is ImaAdsManagerState.Playing) {
                    log(
                        TAG,
                        "AdsManager has resumed but state $requestedState was requested. Ignoring resumed event."
                    )
                    return@AdEventListener
                }
                _state.tryEmit(ImaAdsManagerState.Playing)
            }
            AdEventType.SKIPPED,
            AdEventType.COMPLETED,
            AdEventType.ALL_ADS_COMPLETED -> {
                // End events stop the ad whatever was requested. For example, COMPLETED gives
                // Stopped(isSkipped = false) and SKIPPED gives Stopped(isSkipped = true).
                requestedState = null
                _state.tryEmit(ImaAdsManagerState.Stopped(isSkipped = adEvent.type == AdEventType.SKIPPED))
            }
            AdEventType.AD_PROGRESS -> {
                // The Progress event gets remaining time, then current time, both as Float. For
                // example, duration 30.0 and currentTime 12.5 give remaining 17.5 and current
                // 12.5.
                val currentTime = adsManager.adProgressInfo.currentTime
                _events.tryEmit(
                    ImaAdsManagerEvent.Progress(
                        adEvent,
                        (adsManager.adProgressInfo.duration - currentTime).toFloat(),
                        currentTime.toFloat()
                    )
                )
            }
            else -> { /* ignore */
            }
        }
    }

    /**
     * The state most recently commanded through start, pause, resume, skip or stop; null means no
     * command is waiting for its matching event.
     */
    private var requestedState: ImaAdsManagerState? = null
    val remainingTimeMilli: Long
        get() {
            val adProgress = adsManager.adProgress
            // Clamped so overrun never goes negative, for example durationMs 30000 and
            // currentTimeMs 30200 give 0 rather than -200.
            return (adProgress.durationMs - adProgress.currentTimeMs).coerceAtLeast(0L)
        }
    val currentTimeMilli: Long
        get() = adsManager.adProgress.currentTimeMs
    val durationMilli: Long
        get() = adsManager.adProgress.durationMs

    init {
        // The listeners are added before init so that events raised while the manager initializes
        // are also captured.
        adsManager.addAdErrorListener(errorListener)
        adsManager.addAdEventListener(eventsListener)
        adsManager.init()
    }

    fun start() {
        log(TAG, "start() called")
        requestedState = ImaAdsManagerState.Playing
        adsManager.start()
    }

    fun pause() {
        log(TAG, "pause() called")
        requestedState = ImaAdsManagerState.Paused
        adsManager.pause()
    }

    fun resume() {
        log(TAG, "resume() called")
        requestedState = ImaAdsManagerState.Playing
        adsManager.resume()
    }

    fun skip() {
        log(TAG, "skip() called")
        // Requests Stopped and asks the manager to skip; the resulting SKIPPED event sets the
        // state to Stopped(isSkipped = true).
        requestedState = ImaAdsManagerState.Stopped()
        adsManager.skip()
    }

    fun stop() {
        log(TAG, "stop() called")
        // Takes the same path as skip, so the state it produces depends on the event the manager
        // sends back.
        requestedState = ImaAdsManagerState.Stopped()
        adsManager.skip()
    }

    fun destroy() {
        log(TAG, "destroy() called")
        // Listeners go first so no later event can change the state or emit after teardown.
        adsManager.removeAdErrorListener(errorListener)
        adsManager.removeAdEventListener(eventsListener)
        uiScope.launch { adsManager.destroy() }
        requestedState = null
        // The state is set at once, without waiting for the launched destroy to run.
        _state.value = ImaAdsManagerState.Stopped()
    }
}
