/*
 * Persists crash records, keyed by stack trace hash, as one JSON array string under a single key.
 * Every change goes through update, which, under a mutex, loads the whole list, lets a block edit
 * it and writes the whole list back. Reads load under the same mutex. saveException raises the
 * counts or adds a record up to the cap, onExceptionSent lowers the unsent count, and clearing
 * removes fully sent records of older SDK versions.
 */
package com.syritia.adplayer.analytics.crashreporitng

import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.adplayermp.utils.SessionId
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the records as one JSON array in the SDK's storage, so they outlive the crashed process.
 */
internal class PersistentCrashesStorage(
    private val storage: PersistentStorage,
    private val maxExceptionsToStore: Int,
) : CrashesStorage {
    private val TAG = CrashesStorage::class.simpleName.toString()
    /**
     * Serialises every load-edit-save cycle of this instance, so two concurrent updates cannot
     * overwrite each other.
     */
    private val mutex = Mutex()

    private fun load(): MutableList<ExceptionInfoAccumulated> {
        // Missing or unparsable text gives an empty list, so the next update overwrites it.
        val array = storage.getString(KEY_CRASHES)?.let { runCatching { JSONArray(it) }.getOrNull() } ?: return mutableListOf()
        // A record with a missing field throws a JSONException out of the calling method.
        return (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            val data = json.getJSONObject("data")
            ExceptionInfoAccumulated(
                ExceptionInfo(
                    timeEpochUtc = json.getLong("timeEpochUtc"),
                    url = json.getString("url"),
                    message = json.getString("message"),
                    stackTrace = json.getString("stackTrace"),
                    hash = json.getString("hash"),
                    sessionId = SessionId(json.getString("sessionId")),
                    sdkVersionCode = json.getInt("sdkVersionCode"),
                    data = data.keys().asSequence().associateWith { data.get(it) },
                ),
                json.getInt("count"),
                json.getInt("unsentCount"),
            )
        }.toMutableList()
    }

    private fun save(records: List<ExceptionInfoAccumulated>) {
        val array = JSONArray()
        records.forEach {
            val info = it.exceptionInfo
            array.put(
                JSONObject()
                    .put("timeEpochUtc", info.timeEpochUtc)
                    .put("url", info.url)
                    .put("message", info.message)
                    .put("stackTrace", info.stackTrace)
                    .put("hash", info.hash)
                    .put("sessionId", info.sessionId.value)
                    .put("sdkVersionCode", info.sdkVersionCode)
                    .put("data", JSONObject(info.data))
                    .put("count", it.count)
                    .put("unsentCount", it.unsentCount)
            )
        }
        storage.putString(KEY_CRASHES, array.toString())
    }

    /**
     * The block edits the loaded list in place. The list is saved even if nothing changed, and
     * nothing is saved if the block throws.
     */
    private suspend fun <T> update(block: (MutableList<ExceptionInfoAccumulated>) -> T): T = mutex.withLock {
        val records = load()
        block(records).also { save(records) }
    }

    /**
     * Matches by hash: a record with count 3 and unsent 1 becomes 4 and 2, and its info becomes
     * the new occurrence.
     */
    override suspend fun saveException(exceptionInfo: ExceptionInfo) = update { records ->
        val index = records.indexOfFirst { it.exceptionInfo.hash == exceptionInfo.hash }
        if (index >= 0) {
            // The latest occurrence is kept, with the counts carried on.
            val record = records[index]
            records[index] = ExceptionInfoAccumulated(exceptionInfo, record.count + 1, record.unsentCount + 1)
        } else if (records.size < maxExceptionsToStore) {
            records.add(ExceptionInfoAccumulated(exceptionInfo, 1, 1))
        } else {
            log(TAG, "saveException: $maxExceptionsToStore exceptions stored, ${exceptionInfo.hash} dropped")
        }
        // Ends the block with Unit, so update returns the Unit the interface requires.
        Unit
    }

    override suspend fun getUnsentExceptions(): List<ExceptionInfoAccumulated> =
        mutex.withLock { load().filter { it.unsentCount > 0 } }

    /**
     * Takes the mutex through getUnsentExceptionsCount only, because Mutex is not reentrant.
     */
    override suspend fun hasUnsentExceptions(): Boolean = getUnsentExceptionsCount() > 0

    override suspend fun getUnsentExceptionsCount(): Int = mutex.withLock { load().sumOf { it.unsentCount } }

    override suspend fun getExceptionsCount(): Int = mutex.withLock { load().sumOf { it.count } }

    override suspend fun onExceptionSent(exceptionInfo: ExceptionInfo) = update { records ->
        val index = records.indexOfFirst { it.exceptionInfo.hash == exceptionInfo.hash }
        // An unknown hash is ignored. The unsent count stops at 0 (1 goes to 0, 0 stays 0), and
        // the record is kept for its total.
        if (index >= 0) {
            val record = records[index]
            records[index] = record.copy(unsentCount = (record.unsentCount - 1).coerceAtLeast(0))
        }
    }

    /**
     * Nothing changes, so the occurrence is still returned by getUnsentExceptions.
     */
    override suspend fun onExceptionSendFailed(exceptionInfo: ExceptionInfo) {
        log(TAG, "onExceptionSendFailed: ${exceptionInfo.hash} stays to be sent")
    }

    override suspend fun clearAllSentExceptionsPriorTo(sdkVersionCode: Int) = update { records ->
        records.removeAll { it.unsentCount == 0 && it.exceptionInfo.sdkVersionCode < sdkVersionCode }
        Unit
    }

    /**
     * saveException replaces a record's time with its latest occurrence, so a repeated hash counts
     * by its newest time.
     */
    override suspend fun getOldestUnsentTimeUtc(): Long? =
        mutex.withLock { load().filter { it.unsentCount > 0 }.minOfOrNull { it.exceptionInfo.timeEpochUtc } }

    private companion object {
        const val KEY_CRASHES = "crashReports"
    }
}
