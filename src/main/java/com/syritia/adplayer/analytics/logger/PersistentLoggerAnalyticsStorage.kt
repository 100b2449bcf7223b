/*
 * Keeps all analytics batches as one JSON array string under a single key, and rewrites the whole
 * array on every change. Each change loads the array, edits the decoded list and saves it back
 * while holding a mutex, so operations on this instance do not interleave; the reads hold the same
 * mutex. A send pass takes closed batches that still have events, one at a time, through
 * prepareBatchToSend, which remembers in memory what it handed out. removeSentBatches ends the
 * pass. Stored batches are matched to sent ones by session id and start time.
 */
package com.syritia.adplayer.analytics.logger

import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.adplayermp.utils.SessionId
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the batches as one JSON array in the SDK's storage, so they are sent after the process
 * that logged them is gone.
 */
internal class PersistentLoggerAnalyticsStorage(
    private val storage: PersistentStorage,
    private val maxLogsToStore: Int,
    private val retries: Int,
) : LoggerAnalyticsStorage {
    private val TAG = LoggerAnalyticsStorage::class.simpleName.toString()
    private val mutex = Mutex()

    /**
     * At most one batch is open, because startBatch and sessionEnded close all the others.
     */
    private class StoredBatch(var batchData: BatchData, val events: MutableList<EventData>, var closed: Boolean)

    /** Batches already taken in the running send pass. */
    private val prepared = mutableSetOf<Long>()

    /**
     * Each value is what JSONObject.get returns, so nested objects and arrays stay JSON types.
     */
    private fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith { get(it) }

    private fun load(): MutableList<StoredBatch> {
        // Missing or unparsable stored text gives an empty list, and the next save then overwrites
        // it.
        val array = storage.getString(KEY_BATCHES)?.let { runCatching { JSONArray(it) }.getOrNull() } ?: return mutableListOf()
        return (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            // If a stored batch lacks any of these fields, the getters throw and the whole
            // operation fails.
            val events = json.getJSONArray("events")
            StoredBatch(
                BatchData(
                    sessionId = SessionId(json.getString("sessionId")),
                    url = json.getString("url"),
                    data = json.getJSONObject("data").toMap(),
                    timeUtc = json.getLong("timeUtc"),
                    retries = json.getInt("retries"),
                    requireCharger = json.getBoolean("requireCharger"),
                    allowMeteredNetworks = json.getBoolean("allowMeteredNetworks"),
                ),
                (0 until events.length()).map {
                    val event = events.getJSONObject(it)
                    EventData(event.getLong("timeEpochUtc"), event.getInt("type"), event.getJSONObject("data").toMap())
                }.toMutableList(),
                json.getBoolean("closed"),
            )
        }.toMutableList()
    }

    private fun save(batches: List<StoredBatch>) {
        val array = JSONArray()
        batches.forEach { batch ->
            val events = JSONArray()
            batch.events.forEach {
                events.put(JSONObject().put("timeEpochUtc", it.timeEpochUtc).put("type", it.type).put("data", JSONObject(it.data)))
            }
            array.put(
                JSONObject()
                    .put("sessionId", batch.batchData.sessionId.value)
                    .put("url", batch.batchData.url)
                    .put("data", JSONObject(batch.batchData.data))
                    .put("timeUtc", batch.batchData.timeUtc)
                    .put("retries", batch.batchData.retries)
                    .put("requireCharger", batch.batchData.requireCharger)
                    .put("allowMeteredNetworks", batch.batchData.allowMeteredNetworks)
                    .put("closed", batch.closed)
                    .put("events", events)
            )
        }
        // One key holds everything, so each save writes every batch and every event.
        storage.putString(KEY_BATCHES, array.toString())
    }

    /**
     * The list is saved even when block changed nothing. If block throws, nothing is saved.
     */
    private suspend fun <T> update(block: (MutableList<StoredBatch>) -> T): T = mutex.withLock {
        val batches = load()
        block(batches).also { save(batches) }
    }

    /**
     * Batches are found by session id plus start time, because each load builds new objects.
     */
    private fun List<StoredBatch>.find(batch: FullBatch): StoredBatch? =
        firstOrNull { it.batchData.sessionId == batch.batchData.sessionId && it.batchData.timeUtc == batch.batchData.timeUtc }

    /**
     * Closing every batch first keeps at most one open. The new batch goes last, which addEvent's
     * lastOrNull relies on.
     */
    override suspend fun startBatch(batchData: BatchData) = update { batches ->
        batches.forEach { it.closed = true }
        batches.add(StoredBatch(batchData, mutableListOf(), false))
        Unit
    }

    override suspend fun addEvent(event: EventData) = update { batches ->
        val open = batches.lastOrNull { !it.closed }
        when {
            open == null -> log(TAG, "addEvent: no open batch, event dropped")
            // The cap counts events across all batches. For example, with maxLogsToStore 500 and
            // 500 events stored, the next event is dropped until sends remove some.
            batches.sumOf { it.events.size } >= maxLogsToStore -> log(TAG, "addEvent: $maxLogsToStore events stored, event dropped")
            else -> open.events.add(event)
        }
        Unit
    }

    override suspend fun sessionEnded() = update { batches ->
        batches.forEach { it.closed = true }
    }

    /**
     * This count ignores the pass state, so it can exceed what prepareBatchToSend still returns.
     */
    override suspend fun countBatchToSend(): Int = mutex.withLock { load().count { it.closed && it.events.isNotEmpty() } }

    override suspend fun prepareBatchToSend(): FullBatch? = mutex.withLock {
        // Each batch is handed out once per pass. prepared lives only in memory, so a new instance
        // starts with an empty set.
        load().firstOrNull { it.closed && it.events.isNotEmpty() && it.batchData.timeUtc !in prepared }?.let {
            prepared.add(it.batchData.timeUtc)
            // The events are copied into a new list for the sender.
            FullBatch(it.batchData, it.events.toMutableList())
        }
    }

    /**
     * A batch that is no longer stored is ignored.
     */
    override suspend fun removeEvents(batch: FullBatch, events: List<EventData>) = update { batches ->
        batches.find(batch)?.events?.removeAll(events)
        Unit
    }

    /**
     * The retry count is stored with the batch, so it survives process restarts; removeSentBatches
     * compares it with retries.
     */
    override suspend fun onBatchSendFailed(batch: FullBatch) = update { batches ->
        batches.find(batch)?.let { it.batchData = it.batchData.copy(retries = it.batchData.retries + 1) }
        Unit
    }

    /**
     * Clearing prepared ends the pass, so batches that failed can be taken again in the next pass.
     */
    override suspend fun removeSentBatches() = update { batches ->
        prepared.clear()
        batches.removeAll { stored ->
            stored.closed && (stored.events.isEmpty() || stored.batchData.retries >= retries).also {
                if (it && stored.events.isNotEmpty()) log(TAG, "removeSentBatches: batch of ${stored.batchData.sessionId} dropped after $retries tries")
            }
        }
        Unit
    }

    /**
     * Selects the same batches as countBatchToSend; null when there are none.
     */
    override suspend fun getOldestBatchTimeUtc(): Long? =
        mutex.withLock { load().filter { it.closed && it.events.isNotEmpty() }.minOfOrNull { it.batchData.timeUtc } }

    private companion object {
        const val KEY_BATCHES = "loggerAnalyticsBatches"
    }
}
