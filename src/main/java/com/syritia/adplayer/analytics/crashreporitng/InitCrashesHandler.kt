package com.syritia.adplayer.analytics.crashreporitng

import android.content.Context
import com.syritia.adplayer.config.StoredSdkConfigProvider
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.utils.SessionDataProvider

/**
 * Installs the crash handler as the default uncaught exception handler and makes it the one that
 * [CrashesHandler.report] reaches.
 */
internal fun initCrashesHandler(
    context: Context,
    persistentStorageFactory: PersistentStorageFactory,
    storageFactory: CrashesStorageFactory,
    storedConfigProvider: StoredSdkConfigProvider,
    sessionDataProvider: SessionDataProvider,
    sdkVersionCode: Int,
) {
    CrashesHandler.instance = CrashesHandlerImpl(
        context,
        persistentStorageFactory,
        storageFactory,
        storedConfigProvider,
        sessionDataProvider,
        sdkVersionCode,
    )
}
