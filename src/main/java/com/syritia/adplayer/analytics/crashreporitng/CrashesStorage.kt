package com.syritia.adplayer.analytics.crashreporitng

import android.content.Context
import com.syritia.adplayer.config.StoredSdkConfigProvider
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.storage.PersistentStorageFactoryObject

/**
 * The crashes of the SDK kept until they are sent: one record a stack trace hash, with how often
 * it happened and how many of those occurrences are not sent yet.
 */
internal interface CrashesStorage {
    suspend fun saveException(exceptionInfo: ExceptionInfo)

    suspend fun getUnsentExceptions(): List<ExceptionInfoAccumulated>

    suspend fun hasUnsentExceptions(): Boolean

    suspend fun getUnsentExceptionsCount(): Int

    /** All occurrences of the stored exceptions, sent or not. */
    suspend fun getExceptionsCount(): Int

    suspend fun onExceptionSent(exceptionInfo: ExceptionInfo)

    suspend fun onExceptionSendFailed(exceptionInfo: ExceptionInfo)

    /** Drops the records of older SDK versions that have nothing left to send. */
    suspend fun clearAllSentExceptionsPriorTo(sdkVersionCode: Int)

    /** The time of the oldest record that still has occurrences to send, or null. */
    suspend fun getOldestUnsentTimeUtc(): Long?
}

internal interface CrashesStorageFactory {
    fun create(context: Context): CrashesStorage
}

/**
 * One storage for the application, shared by the crash handler, the worker and the realtime
 * reporter.
 */
internal object CrashesStorageFactoryObject : CrashesStorageFactory {
    private var storage: Pair<Context, CrashesStorage>? = null

    override fun create(context: Context): CrashesStorage =
        get(context, PersistentStorageFactoryObject, StoredSdkConfigProviderObject)

    @Synchronized
    fun get(
        context: Context,
        persistentStorageFactory: PersistentStorageFactory,
        storedConfigProvider: StoredSdkConfigProvider,
    ): CrashesStorage {
        val applicationContext = context.applicationContext
        storage?.let { (storageContext, storage) -> if (storageContext === applicationContext) return storage }
        return PersistentCrashesStorage(
            persistentStorageFactory.getDefaultStorage(applicationContext),
            storedConfigProvider.getStoredConfig(persistentStorageFactory, applicationContext).maxExceptionsToStore,
        ).also { storage = applicationContext to it }
    }
}
