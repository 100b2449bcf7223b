package com.syritia.adplayer.analytics.logger

import android.content.Context
import com.syritia.adplayer.config.StoredSdkConfigProvider
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

/**
 * The analytics events kept until they are sent, in one batch a session. The batch of the running
 * session is open; sessionEnded closes it, and only closed batches are sent.
 */
internal interface LoggerAnalyticsStorage : DiProvidable {
    /** Opens the batch of a new session; an open batch of an earlier session is closed. */
    suspend fun startBatch(batchData: BatchData)

    suspend fun addEvent(event: EventData)

    /** Closes the open batch. */
    suspend fun sessionEnded()

    suspend fun countBatchToSend(): Int

    /** The next closed batch not yet taken in this pass, or null when none is left. */
    suspend fun prepareBatchToSend(): FullBatch?

    suspend fun removeEvents(batch: FullBatch, events: List<EventData>)

    /** Counts a failed send of the batch. */
    suspend fun onBatchSendFailed(batch: FullBatch)

    /** Drops the batches with no event left and those out of tries, and ends the pass. */
    suspend fun removeSentBatches()

    /** The time of the oldest closed batch, or null. */
    suspend fun getOldestBatchTimeUtc(): Long?

    companion object {
        fun init(
            context: Context,
            persistentStorageFactory: PersistentStorageFactory,
            storedConfigProvider: StoredSdkConfigProvider,
        ) {
            lock.lock {
                di.registerSingleton(LoggerAnalyticsStorage::class, null) {
                    val config = storedConfigProvider.getStoredConfig(persistentStorageFactory, context)
                    PersistentLoggerAnalyticsStorage(
                        persistentStorageFactory.getDefaultStorage(context),
                        config.maxLogsToStore,
                        config.analyticsRetries,
                    )
                }
            }
        }
    }
}
