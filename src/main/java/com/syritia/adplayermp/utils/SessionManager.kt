package com.syritia.adplayermp.utils

import com.syritia.adplayermp.PublisherId
import com.syritia.adplayermp.di.DiProvidable

/**
 * This run's session, the installation, the advertising id and the default publisher.
 */
interface SessionManager : DiProvidable {
    val sessionId: SessionId
    val installationId: InstallationId
    val gaid: String?
    var defaultPublisherId: PublisherId?

    fun startSession()
}
