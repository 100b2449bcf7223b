/*
 * Registers a DebugBridge that writes each value it receives to the SDK's log under the
 * "DebugBridge" tag. Apart from that, it keeps only the last installation and session ids.
 */
package com.syritia.adplayer.debug

import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import com.syritia.adplayermp.player.web.JsPlayerOutgoing
import com.syritia.adplayermp.utils.InstallationId
import com.syritia.adplayermp.utils.SessionId

internal fun initDebugBridge() {
    // Registration holds the DI lock; the factory lambda builds the bridge.
    lock.lock { di.registerSingleton(DebugBridge::class, null) { DebugBridgeImpl() } }
}

/**
 * Writes what it is told to the SDK's log.
 */
private class DebugBridgeImpl : DebugBridge {
    override var installationId: InstallationId? = null
        set(value) {
            // The setter keeps the value readable through the getter and logs each assignment,
            // null included.
            field = value
            log("DebugBridge", "installationId = $value")
        }
    override var sessionId: SessionId? = null
        set(value) {
            field = value
            log("DebugBridge", "sessionId = $value")
        }

    override fun onNewConfig(config: String) {
        log("DebugBridge", "config = $config")
    }

    override fun onPlayingTag(tagId: TagId?) {
        log("DebugBridge", "playing tag = $tagId")
    }

    override fun onPlayedByUser(tagId: TagId?) {
        log("DebugBridge", "played by user = $tagId")
    }

    override fun onPausedByUserAdded(tagId: TagId) {
        log("DebugBridge", "paused by user: $tagId")
    }

    override fun onPausedByUserRemoved(tagId: TagId) {
        log("DebugBridge", "no longer paused by user: $tagId")
    }

    /**
     * Both overloads write the same message form, so the text depends on the event's string form.
     */
    override fun onWebViewEvent(tagId: String, event: JsNativeOutgoing) {
        log("DebugBridge", "tag $tagId web view event $event")
    }

    override fun onWebViewEvent(tagId: String, event: JsPlayerOutgoing) {
        log("DebugBridge", "tag $tagId web view event $event")
    }
}
