package com.syritia.adplayer.player.web

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.syritia.adplayermp.platform.log

/**
 * The web player's chrome client: the page's console goes to the SDK's log.
 */
internal class PlayerChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        consoleMessage?.let {
            log("PlayerConsole", "${it.message()} (${it.sourceId()}:${it.lineNumber()})")
        }
        return true
    }
}
