/*
 * Sends analytics events to an ad-server tracking endpoint as HTTP GET requests whose query string
 * carries the event name and session, device and placement dimensions. The base Uri.Builder is
 * parsed from config at construction, and init(context) adds the parameters that stay the same for
 * the session. doSendEvent then copies that base for each event and appends event-specific values.
 * Events that arrive while the session has no default publisher id are queued, and the next
 * onAnalyticsEvent call drains them once an id exists. Requests run with retries on a
 * single-thread coroutine scope, and each setup failure is reported at most once to the optional
 * control provider.
 */
package com.syritia.adplayer.analytics.adserver

import android.content.Context
import android.net.Uri

import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsProvider
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.network.isSuccess
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.DeviceInformationResolver
import com.syritia.adplayermp.utils.LocationProvider
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.RetryStrategy
import com.syritia.adplayermp.utils.SessionManager
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess
import com.syritia.adplayermp.utils.retryOperation
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit

import kotlin.concurrent.withLock
import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * controlAnalyticsProvider receives this class's own Error events: an unparsable tracking URL, a
 * missing builder or a missing default publisher. When it is null, those errors are not forwarded
 * anywhere.
 */
internal class AdServerAnalyticsProvider(
    private val controlAnalyticsProvider: AnalyticsProvider? = null
) : AnalyticsProvider {
    private val TAG: String = AdServerAnalyticsProvider::class.simpleName.toString()

    /**
     * Each dependency is resolved from the di container while the shared lock is held.
     */
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock {
        di.inject(CoroutineContextProvider::class)
    }
    /**
     * Property initializers run in declaration order, so coroutineContextProvider must be declared
     * above this line. All requests from this instance are launched on the one thread this context
     * provides.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.newSingleThreadCoroutineContext())

    private val deviceInformationResolver: DeviceInformationResolver by lock.lock.withLock {
        di.inject(DeviceInformationResolver::class)
    }
    private val sdkConfigProvider: SdkConfigProvider by lock.lock.withLock {
        di.inject(SdkConfigProvider::class)
    }
    private val locationProvider: LocationProvider by lock.lock.withLock {
        di.inject(LocationProvider::class)
    }
    private val networkProvider: NetworkProvider by lock.lock.withLock {
        di.inject(NetworkProvider::class)
    }
    private val sessionManager: SessionManager by lock.lock.withLock {
        di.inject(SessionManager::class)
    }
    /**
     * Holds events that had no default publisher id when they arrived. It is offered to and polled
     * only from doSendEvent and sendEventsFromQueue, on the caller's thread, never inside the
     * launched coroutine.
     */
    private val eventsQueue: Queue<AnalyticsEvent> = LinkedList()

    /**
     * Stays null if parsing in init fails. Every later event then takes the
     * noAdServerAnalyticsUrlBuilder path and is dropped.
     */
    private var uriBuilder: Uri.Builder? = null
    /**
     * These three flags limit each kind of setup error to one report per instance, however many
     * events hit it.
     */
    private var didReportNoUrlBuilder = false
    private var didReportNoDefaultPublisherError = false
    private var didReportUrlParsingError = false

    init {
        try {
            // Any Throwable, including a config URL that cannot be parsed, is caught below,
            // leaving uriBuilder null.
            uriBuilder = Uri.parse(sdkConfigProvider.config.value.adServerTrackingUrl).buildUpon()
        } catch (e: Throwable) {
            log(TAG, "failed to parse analytics URL: ${e.message}")
            controlAnalyticsProvider?.onAnalyticsEvent(
                AnalyticsEvent.Error(
                    errorId = "failedToCreateTrackingUrl",
                    description = e.message,
                    data = mapOf("url" to sdkConfigProvider.config.value.adServerTrackingUrl)
                )
            )
        }
    }

    /**
     * Events sent before this call get URLs without the constant parameters. appendQueryParameter
     * appends rather than replaces, so a second call would add each key again.
     */
    override fun init(context: Context) {
        populateConstantUrlParameters()
    }

    private fun populateConstantUrlParameters() {

        uriBuilder?.appendQueryParameter(Dimensions.installationId, sessionManager.installationId.value)
        uriBuilder?.appendQueryParameter(Dimensions.sessionId, sessionManager.sessionId.value)

        // rawOffset is in milliseconds and ignores daylight saving. For UTC+2, 7200000 ms gives
        // "120"; for UTC-5:30, -19800000 ms gives "-330".
        uriBuilder?.appendQueryParameter(
            Dimensions.timezoneOffset,
            TimeUnit.MILLISECONDS.toMinutes(TimeUtils.currentTimeZone.rawOffset.toLong()).toString()
        )

        // appName and bundleId are added only when non-null, while the SDK and player API versions
        // below are always appended.
        deviceInformationResolver.appName?.let { appName ->
            uriBuilder?.appendQueryParameter(Dimensions.appName, appName)
        }

        deviceInformationResolver.bundleId?.let { bundleId ->
            uriBuilder?.appendQueryParameter(Dimensions.bundleId, bundleId)
        }

        uriBuilder?.appendQueryParameter(Dimensions.sdkVersionName, deviceInformationResolver.sdkVersionName)
        uriBuilder?.appendQueryParameter(Dimensions.playerApiVersion, deviceInformationResolver.playerApiVersion)
    }

    /**
     * Queued events are flushed before the new one so they go out first. The queue is only drained
     * here, so queued events wait until some later event arrives.
     */
    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        log(TAG, "onAnalyticsEvent() called with: event = $event")

        sendEventsFromQueue()
        doSendEvent(event)
    }

    override suspend fun onSessionEnded() {
        // do nothing
    }

    /**
     * An event whose getMetric() is null is dropped without queueing. isFromQueue stops an event
     * that is being re-sent from being offered to the queue again.
     */
    private fun doSendEvent(event: AnalyticsEvent, isFromQueue: Boolean = false) {
        val metric = event.getMetric() ?: return

        try {
            uriBuilder?.let { uriBuilder ->
                val defaultPublisherId = sessionManager.defaultPublisherId
                // The event builder is a fresh copy made from the base URL's string, so per-event
                // parameters never build up on the shared base builder. It is null when there is
                // no default publisher id.
                val eventUriBuilder = defaultPublisherId?.let { it ->
                    Uri.parse(uriBuilder.build().toString()).buildUpon().also { uriBuilder ->
                        uriBuilder.appendQueryParameter(Dimensions.event, metric)

                        sessionManager.gaid?.let {
                            uriBuilder.appendQueryParameter(Dimensions.gaid, it)
                        }

                        val tagReportData = event.tagReportData
                        if (tagReportData != null) {
                            // A publisher id on the tag report overrides the session default. Tag
                            // id and placement type are sent only when the tag report provides
                            // them.
                            uriBuilder.appendQueryParameter(Dimensions.publisherId, tagReportData.publisherId ?: defaultPublisherId.value)

                            tagReportData.tagId?.let {
                                uriBuilder.appendQueryParameter(Dimensions.tagId, it)
                            }

                            tagReportData.placementType?.let {
                                uriBuilder.appendQueryParameter(Dimensions.placementType, it.name)
                            }
                        } else {
                            uriBuilder.appendQueryParameter(Dimensions.publisherId, defaultPublisherId.value)
                        }

                        deviceInformationResolver.connectionType?.let { connectionType ->
                            uriBuilder.appendQueryParameter(Dimensions.connectionType, connectionType)
                        }

                        locationProvider.getLastKnownLiveLocation()?.let {
                            uriBuilder.appendQueryParameter(Dimensions.latitude, it.latitude.toString())
                            uriBuilder.appendQueryParameter(Dimensions.longitude, it.longitude.toString())
                        }

                        // This fixed key and value are appended to every event URL.
                        uriBuilder.appendQueryParameter("tgt", "7")

                        deviceInformationResolver.isBatterySaving?.let {
                            uriBuilder.appendQueryParameter(Dimensions.batterySaving, it.toString())
                        }

                        // At most one duration value is added, picked by event type in this order.
                        // Any other event type carries no duration parameter.
                        if (event is AnalyticsEvent.PlayerReleased) {
                            uriBuilder.appendQueryParameter(Dimensions.duration, event.actualRetentionTimeMilli.toString())
                        } else if (event is AnalyticsEvent.Continuous.End) {
                            uriBuilder.appendQueryParameter(Dimensions.duration, event.durationMilli.toString())
                        } else if (event is AnalyticsEvent.Continuous.Failed) {
                            uriBuilder.appendQueryParameter(Dimensions.duration, event.durationMilli.toString())
                        } else if (event is AnalyticsEvent.PlacementHidden) {
                            uriBuilder.appendQueryParameter(Dimensions.duration, event.displayedDurationMilli.toString())
                        } else if (event is AnalyticsEvent.PlayerAttachedToPlacement) {
                            uriBuilder.appendQueryParameter(Dimensions.duration, event.placementDisplayedDurationMilli.toString())
                        } else if (event is AnalyticsEvent.PlayerDetachedFromPlacement) {
                            uriBuilder.appendQueryParameter(Dimensions.duration, event.attachedDurationMilli.toString())
                        } else if (event is AnalyticsEvent.PlayerCreated) {
                            uriBuilder.appendQueryParameter(Dimensions.duration, event.tagExistsDurationMilli.toString())
                        }
                    }
                }

                // noDefaultPublisher means "report the missing publisher now". It stays false once
                // the error has been reported, and it is never set for ApiCall events, although
                // those events are still queued.
                val noDefaultPublisher = if (eventUriBuilder == null) {
                    if (!isFromQueue) {
                        eventsQueue.offer(event)
                    }

                    !didReportNoDefaultPublisherError && event !is AnalyticsEvent.ApiCall
                } else false

                // This is null exactly when eventUriBuilder is null, which is the no-publisher
                // case.
                val eventUrl = eventUriBuilder?.build()?.toString()

                if (eventUrl == null) {
                    if (noDefaultPublisher) {
                        controlAnalyticsProvider?.onAnalyticsEvent(AnalyticsEvent.Error(errorId = "adServerAnalyticsNoDefaultPublisher"))
                        didReportNoDefaultPublisherError = true
                    }
                } else {
                    // launch returns at once, so onAnalyticsEvent never waits for the network.
                    // Sends from this instance run one at a time on the single thread.
                    coroutineScope.launch {
                        // The attempt count comes from adServerTrackingRetries in config, and the
                        // other arguments set the delay timing and the exponential strategy passed
                        // to retryOperation.
                        retryOperation(
                            sdkConfigProvider.config.value.adServerTrackingRetries,
                            0L,
                            TimeUnit.SECONDS.toMillis(3),
                            RetryStrategy.EXPONENTIAL,
                            true
                        ) {
                            log(TAG, "onAnalyticsEvent: $eventUrl")

                            // plain GET of the tracking url, only the response status is relevant
                            log("NetworkProvider", "get() called with: url = $eventUrl")
                            val request = NetworkProvider.GetRequestBuilder().build(eventUrl)
                            val method = NetworkProvider.METHOD_GET.value

                            // The blocking HttpURLConnection work runs inside this suspend
                            // wrapper. Every branch below, whether success, HTTP failure or each
                            // catch, calls resume exactly once with a PlayerResult.
                            val result = suspendCancellableCoroutine { continuation ->
                                try {
                                    val connection = FirebasePerfUrlConnection.instrument(
                                        URL(request.url).openConnection()
                                    ) as HttpURLConnection
                                    // If the coroutine is cancelled, the socket is closed so the
                                    // blocked call can end.
                                    continuation.invokeOnCancellation {
                                        connection.disconnect()
                                    }
                                    connection.requestMethod = method
                                    connection.setRequestProperty("User-Agent", System.getProperty("http.agent"))

                                    request.accept?.let {
                                        connection.setRequestProperty("Accept", it.value)
                                    }

                                    request.contentType?.let {
                                        connection.setRequestProperty("Content-type", it.value)
                                    }

                                    // A body is written only when the request carries one.
                                    request.body?.let { body ->
                                        OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                                            writer.write(body)
                                            writer.flush()
                                            writer.close()
                                            connection.outputStream.close()
                                        }
                                    }

                                    connection.connectTimeout =
                                        networkProvider.sdkConfigProvider.config.value.networkConnectionTimeoutMilli.toInt()
                                    connection.readTimeout =
                                        networkProvider.sdkConfigProvider.config.value.networkReadTimeoutMilli.toInt()

                                    // Reading responseCode here sends the request if it has not
                                    // gone out yet and waits for the status. A timeout or I/O
                                    // failure therefore surfaces at this point and lands in the
                                    // catches below.
                                    log(
                                        "NetworkProvider",
                                        "HTTP($method): ${connection.url}, code = ${connection.responseCode}, message = ${connection.responseMessage}"
                                    )
                                    log("NetworkProvider", "download of type ${Unit::class} for ${request.url}")

                                    // A failed response is turned into NetworkError.Network with
                                    // the status code. Reading the message is wrapped in its own
                                    // try, so a failed read leaves the message null instead of
                                    // becoming a Generic error.
                                    if (connection.isSuccess()) {
                                        connection.disconnect()
                                        continuation.resume(PlayerResult.success(Unit))
                                    } else {
                                        val message = try {
                                            connection.responseMessage
                                        } catch (e: Throwable) {
                                            null
                                        }
                                        val code = connection.responseCode
                                        connection.disconnect()
                                        continuation.resume(
                                            PlayerResult.failure(NetworkError.Network(code, message))
                                        )
                                    }
                                } catch (e: MalformedURLException) {
                                    // The catches run from specific to general: the subclasses of
                                    // IOException come first and Throwable comes last, so each
                                    // failure maps to the narrowest NetworkError.
                                    log("NetworkProvider", "MalformedURLException = $e")
                                    continuation.resume(PlayerResult.failure(NetworkError.InvalidUrl(request.url)))
                                } catch (e: SocketTimeoutException) {
                                    log("NetworkProvider", "SocketTimeoutException = $e")
                                    // The Timeout error carries the configured limits, not the
                                    // time that actually elapsed.
                                    val networkConnectionTimeoutMilli =
                                        networkProvider.sdkConfigProvider.config.value.networkConnectionTimeoutMilli
                                    val networkReadTimeoutMilli =
                                        networkProvider.sdkConfigProvider.config.value.networkReadTimeoutMilli
                                    continuation.resume(
                                        PlayerResult.failure(
                                            NetworkError.Timeout(networkConnectionTimeoutMilli, networkReadTimeoutMilli)
                                        )
                                    )
                                } catch (e: ProtocolException) {
                                    log("NetworkProvider", "ProtocolException = $e")
                                    continuation.resume(PlayerResult.failure(NetworkError.Protocol(e.message)))
                                } catch (e: Throwable) {
                                    log("NetworkProvider", "Exception = $e")
                                    continuation.resume(PlayerResult.failure(NetworkError.Generic(e)))
                                }
                            }

                            // A success is only logged; nothing else is done with the result.
                            result.onSuccess { _: Unit ->
                                log(TAG, "onAnalyticsEvent successfully: $eventUrl")
                            }.onFailure {
                                log(TAG, "onAnalyticsEvent failed, error: $it")
                                // A failure asks retryOperation for another attempt through
                                // retry().
                                launch { retry() }
                            }
                        }
                    }
                }
            } ?: kotlin.run {
                // With no base builder the event is dropped rather than queued. The error is
                // reported only on the first such event.
                if (!didReportNoUrlBuilder) {
                    controlAnalyticsProvider?.onAnalyticsEvent(AnalyticsEvent.Error(errorId = "noAdServerAnalyticsUrlBuilder"))
                    didReportNoUrlBuilder = true
                }
            }
        } catch (e: Throwable) {
            // Any exception while building the URL drops the event. It is reported once, under the
            // same errorId that construction uses for a URL parsing failure.
            if (!didReportUrlParsingError) {
                log(TAG, "onAnalyticsEvent: failed to create url: ${e.message}")

                controlAnalyticsProvider?.onAnalyticsEvent(
                    AnalyticsEvent.Error(
                        errorId = "failedToCreateTrackingUrl",
                        description = e.message,
                        data = mapOf("url" to sdkConfigProvider.config.value.adServerTrackingUrl)
                    )
                )

                didReportUrlParsingError = true
            }
        }
    }

    /**
     * The loop ends when the queue is empty or the publisher id becomes null. Because isFromQueue
     * stops any re-offer, each pass removes exactly one event, so the loop cannot spin on the same
     * item.
     */
    private fun sendEventsFromQueue() {
        while (eventsQueue.isEmpty().not() && sessionManager.defaultPublisherId != null) {
            eventsQueue.poll()?.let { doSendEvent(it, isFromQueue = true) }
        }
    }

    companion object {
        /**
         * These values are the query-parameter keys written into each URL, so changing one changes
         * the key the tracking endpoint receives.
         */
        object Dimensions {
            // regular dimensions (key=value)
            const val installationId            = "d41"
            const val publisherId               = "pid"
            const val sessionId                 = "d50"
            const val gaid                      = "aafaid"
            const val timezoneOffset            = "d44"
            const val appName                   = "app"
            const val bundleId                  = "r"
            const val sdkVersionName            = "d39"
            const val playerApiVersion          = "d43"
            const val event                     = "e"

            const val connectionType            = "d46"
            const val latitude                  = "d48"
            const val longitude                 = "d49"

            const val tagId                     = "stagid"
            const val batterySaving             = "d47"

            // event specific dimensions
            const val duration                  = "d42"

            // tag related dimensions
            const val placementType             = "d45"
        }
    }
}
