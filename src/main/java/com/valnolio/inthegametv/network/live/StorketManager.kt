/*
 * Receives live events from a Storket stream and routes each one, by its messageType, to a
 * callback registered through bind. connect starts collecting the stream on an IO scope. Each
 * event is added to a shared buffer under a lock, and a drain is scheduled on the main looper.
 * Because each new event reschedules that drain, a burst is handled once, 50 ms after its last
 * event. The drain keeps only the latest event of each type and passes it to the handler for that
 * type. close drops all handlers and cancels the stream.
 */
package com.valnolio.inthegametv.network.live

import android.os.Handler
import android.os.Looper

import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.storket.StorketImpl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.json.JSONObject

class StorketManager(
    coroutineScope: CoroutineScope
) : LiveManager(){

    // scoped for Storket
    private val storketthis = CoroutineScope(Dispatchers.IO)

    private val eventsBuffer: MutableList<JsonObject> = mutableListOf()
    private val eventsHandler: Handler = Handler(Looper.getMainLooper())

    private var storketJob: Job? = null
    private var storketObserveJob: Job? = null
    private val handlers: MutableMap<String, (eventData: JsonObject) -> Unit> = mutableMapOf()

    init {
        // The inherited liveManagerScope is taken from the constructor argument, while stream
        // collection runs on the separate IO scope above.
        liveManagerScope = coroutineScope
    }

    // Keeps the first event of each message type
    private val eventDistinctSelector: (events: List<JsonObject>) -> List<JsonObject> = { events ->
        events.distinctBy { event ->
            getMessageType(event).also { messageType ->
                Logger.d(javaClass.simpleName, "eventDistinctSelector messageType=${messageType}")
            }
        }
    }

    private fun registerStorket(accountId: String, channelSlug: String) {
        try {
            // Cancelling the previous collection first means a repeated connect does not leave two
            // streams feeding the same buffer.
            storketJob?.cancel()
            storketJob = StorketImpl(
                LibraryModule.environment.storketURL,
                LibraryModule.environment.storketPingURL,
                accountId,
                channelSlug
            ).init()
                .onEach { jsonObject: JsonObject ->
                    Logger.d(javaClass.simpleName, "onEach add messageType=${getMessageType(jsonObject)}")
                    // The lock is needed because this runs on an IO thread while handleEvents
                    // drains the buffer on the main thread.
                    synchronized(eventsBuffer) { eventsBuffer += jsonObject }
                    // Debounce events handling
                    eventsHandler.removeCallbacksAndMessages(null)
                    eventsHandler.postDelayed({
                        handleEvents()
                    }, 50)
                }
                .launchIn(storketthis)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleEvents() {
        val allEvents = synchronized(eventsBuffer) {
            // Reversing before and after the distinct pass keeps the latest event per type in
            // arrival order. For example, the buffer A1, B1, A2 is reversed to A2, B1, A1, reduced
            // to A2, B1, and reversed again to B1, A2.
            eventDistinctSelector(eventsBuffer.reversed()).reversed().toList()
                .also { eventsBuffer.clear() }
        }

        Logger.d(javaClass.simpleName, "handleEvents allEvents=${allEvents.size}")
        allEvents.forEach { event:JsonObject ->
            handleEvent(event)
        }
    }

    private fun handleEvent(event:JsonObject) {
        val messageType = getMessageType(event)
        val handler = handlers[messageType]

        Logger.d(javaClass.simpleName, "handleEvent messageType=${messageType} has handler=${handler != null}")
        if (handler != null) {
            handler(event)
        }
    }

    override fun connect(
        accountId: String,
        channelSlug: String,
        environment: ITGEnvironment
    ) {
        registerStorket(accountId, channelSlug)
        registerEvents()
    }

    override fun isClosed(): Boolean {
        // This is true only after close has set both jobs to null.
        return storketJob == null && storketObserveJob == null
    }

    override fun close() {
        // A drain that is already posted still runs after close, but with the map empty its events
        // are dropped. After a reconnect, callers must bind again.
        handlers.clear()
        storketJob?.cancel()
        storketObserveJob?.cancel()
        storketJob = null
        storketObserveJob = null
    }

    override fun bind(injectionType: String, onDataReceived: (JSONObject) -> Unit) {
        // There is one handler per injectionType, and a later bind replaces the earlier one. Each
        // Gson object is converted to an org.json JSONObject by re-parsing its text.
        handlers[injectionType] = { jsonObject: JsonObject ->
            onDataReceived(JSONObject(jsonObject.toString()))
        }
    }

    /**
     * The primitive's toString keeps the JSON quotes, so they are removed to get the bare type
     * name used as the handler key.
     */
    private fun getMessageType(jsonObject: JsonObject) = jsonObject.getAsJsonPrimitive("messageType").toString().replace("\"", "")
}
