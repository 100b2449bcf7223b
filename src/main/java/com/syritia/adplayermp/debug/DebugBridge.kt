package com.syritia.adplayermp.debug

import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import com.syritia.adplayermp.player.web.JsPlayerOutgoing
import com.syritia.adplayermp.utils.InstallationId
import com.syritia.adplayermp.utils.SessionId

/**
 * What the SDK shows to a debugging developer: its ids and its config.
 */
interface DebugBridge : DiProvidable {
    var installationId: InstallationId?
    var sessionId: SessionId?

    fun onNewConfig(config: String)

    fun onPlayingTag(tagId: TagId?)

    fun onPlayedByUser(tagId: TagId?)

    fun onPausedByUserAdded(tagId: TagId)

    fun onPausedByUserRemoved(tagId: TagId)

    /** An event the app dispatched to the web player of the tag. */
    fun onWebViewEvent(tagId: String, event: JsNativeOutgoing)

    fun onWebViewEvent(tagId: String, event: JsPlayerOutgoing)
}
