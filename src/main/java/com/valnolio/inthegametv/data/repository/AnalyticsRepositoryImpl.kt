/*
 * Collects analytics events in memory and sends them to the analytics service in timed batches.
 * sendAnalytics builds an event, appends it to the shared pendingEvents list and starts a delayed
 * flush if none is waiting. After the delay, processPendingList takes and clears the list, emits
 * each event to observers as a domain snapshot, then posts the batch and suspends until the
 * service answers. The list is the only state shared between callers and the flush coroutine, and
 * it is always touched under its own lock.
 */
package com.valnolio.inthegametv.data.repository

import com.valnolio.inthegametv.data.AnalyticsEvent
import com.valnolio.inthegametv.data.AnalyticsEventClient
import com.valnolio.inthegametv.data.AnalyticsResponse
import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.model.GeoData
import com.valnolio.inthegametv.domain.model.logs.SystemErrorLog
import com.valnolio.inthegametv.domain.repository.AnalyticsRepository
import com.valnolio.inthegametv.network.ITGAnalyticsService
import com.valnolio.inthegametv.utils.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.valnolio.inthegametv.data.AnalyticsEvent.Companion.toDomain

class AnalyticsRepositoryImpl(
    private val analyticsServiceLocator: () -> ITGAnalyticsService
) : AnalyticsRepository {

    companion object {
        /**
         * Milliseconds, so events collect for five seconds before a flush.
         */
        private const val ANALYTICS_CYCLE_DELAY = 5000L
    }

    /**
     * Guarded by synchronizing on the list itself, because callers add to it while the flush
     * coroutine on the IO dispatcher copies and clears it.
     */
    private val pendingEvents = mutableListOf<AnalyticsEvent>()

    private var pendingJob: Job? = null

    override suspend fun sendAnalytics(
        eventType: String?,
        module: String?,
        moduleId: String?,
        subModule: String?,
        parent: String?,
        parentId: String?,
        target: String?,
        channelSlug: String?,
        language: String?,
        countryCode: String?,
        relativeTs: Long,
        sessionId: String?,
        campaignId: String?,
        os: String?,
        deviceType: String?,
        model: String?,
        geoData: GeoData?,
        vars: Map<String, Any?>?,
        flexiSubType: Int?
    ) {
        // Event type, channel slug, language, session id, device type and OS become empty strings
        // when null; the other nullable fields pass through as they are.
        val event = AnalyticsEvent(
            eventType.orEmpty(),
            module,
            moduleId,
            subModule,
            parent,
            parentId,
            target,
            channelSlug.orEmpty(),
            language.orEmpty(),
            countryCode,
            relativeTs,
            sessionId.orEmpty(),
            campaignId,
            client = AnalyticsEventClient(deviceType.orEmpty(), model, os.orEmpty()),
            geoData,
            vars,
            flexiSubType,
            sdkVersion = "2.6.38"
        )
        Logger.i("ITG_Analytics", "add pending event $event")
        synchronized(pendingEvents) { pendingEvents.add(event) }
        scheduleEventsIfNeeded()
    }


    // Batches pending events: one send runs after ANALYTICS_CYCLE_DELAY unless one is already scheduled.
    private fun scheduleEventsIfNeeded() {
        Logger.i("ITG_Analytics", "scheduleEventsIfNeeded")

        if (pendingJob == null) {
            Logger.i("ITG_Analytics", "scheduleEvents")
            pendingJob = CoroutineScope(Dispatchers.IO).launch {
                Logger.i("ITG_Analytics", "scheduleEventsIfNeeded: start delay")
                delay(ANALYTICS_CYCLE_DELAY)
                Logger.i("ITG_Analytics", "scheduleEventsIfNeeded: end delay")
                // Cleared before the send, so events added while a batch is in flight start a new
                // five-second cycle instead of waiting on this one.
                pendingJob = null
                try {
                    processPendingList()
                }catch (e: Exception) {
                    e.printStackTrace()
                    Logger.quickLog(SystemErrorLog(SystemErrorLog.ErrorData(e.stackTraceToString())))
                }
            }
        }
    }

    /**
     * With no replay or buffer, emit waits for current collectors, and collectors that subscribe
     * later do not see earlier events.
     */
    private val analyticsEventFlow = MutableSharedFlow<AnalyticsEventSnapshot>()

    private suspend fun processPendingList() {
        // Copying and clearing under one lock means each event goes in exactly one batch. For
        // example, events added at 0 s and 2 s are both sent at about 5 s.
        val copyList = synchronized(pendingEvents) {
            pendingEvents.toList().also { pendingEvents.clear() }
        }
        copyList.forEach {
            analyticsEventFlow.emit(it.toDomain())
        }
        Logger.i("ITG_Analytics", "processPendingList: $copyList")
        val call = analyticsServiceLocator().analytics(copyList)
        // Turns Retrofit's callback into a suspension: a 2xx response resumes normally, while any
        // other status or a transport error resumes with an exception.
        return suspendCoroutine { cont ->
            call.enqueue(object : Callback<AnalyticsResponse> {
                override fun onResponse(
                    call: Call<AnalyticsResponse>,
                    response: Response<AnalyticsResponse>
                ) {
                    if (response.isSuccessful) {
                        Logger.i("ITG_Analytics", "Sent events: $copyList")
                        cont.resume(Unit)
                    } else {
                        Logger.e("ITG_Analytics", "Failed: ${response.code()}")
                        cont.resumeWithException(
                            IllegalStateException("Failed due to: ${response.code()}"),
                        )
                    }
                }


                override fun onFailure(call: Call<AnalyticsResponse>, t: Throwable) {
                    cont.resumeWithException(t)
                    Logger.e("ITG Analytics", "Failed: ${t.localizedMessage}")
                }
            },
            )
        }
    }

    /**
     * Callers receive the mutable flow typed as a read-only Flow, so they can collect snapshots
     * but not emit them.
     */
    override fun observeAnalyticsEvent(): Flow<AnalyticsEventSnapshot> = analyticsEventFlow
}
