package com.syritia.adplayer.utils

import android.content.Context
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayermp.utils.InstallationId
import com.syritia.adplayermp.utils.SessionId
import java.util.UUID

internal interface SessionDataProvider {
    fun getSessionId(): SessionId
}

/**
 * The session id (new in each process) and the installation id (kept in storage); usable before
 * the DI container is set up.
 */
internal object SessionDataObject : SessionDataProvider {
    private const val KEY_INSTALLATION_ID = "installationId"

    @get:JvmName("sessionId")
    val sessionId: SessionId = SessionId(newRandomUuid())

    override fun getSessionId(): SessionId = sessionId

    fun getInstallationId(context: Context, persistentStorageFactory: PersistentStorageFactory): InstallationId {
        val storage = persistentStorageFactory.getDefaultStorage(context)
        return InstallationId(storage.getString(KEY_INSTALLATION_ID)
            ?: UUID.randomUUID().toString().also { storage.putString(KEY_INSTALLATION_ID, it) })
    }
}
