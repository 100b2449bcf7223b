/*
 * Registers SessionManagerImpl as the core's SessionManager singleton, under the DI lock.
 */
package com.syritia.adplayer.utils

import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.utils.SessionManager

internal fun initSessionManager() {
    lock.lock { di.registerSingleton(SessionManager::class, null) { SessionManagerImpl() } }
}
