/*
 * Builds a PlayerConfig from a tag's JSON by starting from the defaults of a no-argument
 * PlayerConfig and overriding each field whose key is present. Flat values go through local
 * helpers. Sections are read inline or handed to their own parsers. The floating section's parser
 * is the only part that receives sdkConfig.
 */
package com.syritia.adplayer.web.config

import com.syritia.adplayermp.config.SdkConfig
import org.json.JSONObject

/**
 * Reads a tag's player config: each value under its property's name, the sections under
 * "label", "sticky", "floating", "preloader", "customLogo", "closeStyle", "playlist" and
 * "content". A missing value keeps its default.
 */
internal object PlayerConfigParser {
    /**
     * A missing section key leaves its field null for label, sticky, customLogo, closeStyle and
     * content. The floating, preloader and playlist parsers are called even when optJSONObject
     * gives null, so they decide that case.
     */
    fun parse(json: JSONObject, sdkConfig: SdkConfig): PlayerConfig {
        // Defaults come from a fresh PlayerConfig, so changing a default there changes what every
        // missing key here yields.
        val d = PlayerConfig()
        // Each helper passes the matching default to org.json's opt call, so a missing key returns
        // that default instead of throwing.
        fun b(key: String, default: Boolean) = json.optBoolean(key, default)
        fun i(key: String, default: Int) = json.optInt(key, default)
        fun s(key: String, default: String) = json.optString(key, default)
        return PlayerConfig(
            reqOnView = b("reqOnView", d.reqOnView),
            playOnView = b("playOnView", d.playOnView),
            startOnView = b("startOnView", d.startOnView),
            pauseOnUnseen = b("pauseOnUnseen", d.pauseOnUnseen),
            logo = b("logo", d.logo),
            loop = b("loop", d.loop),
            autoPlay = b("autoPlay", d.autoPlay),
            pauseBtn = b("pauseBtn", d.pauseBtn),
            closeBtn = b("closeBtn", d.closeBtn),
            soundBtn = b("soundBtn", d.soundBtn),
            posDfp = b("posDfp", d.posDfp),
            waitForConsent = b("waitForConsent", d.waitForConsent),
            hideInitPreloader = b("hideInitPreloader", d.hideInitPreloader),
            width = i("width", d.width),
            height = i("height", d.height),
            maxImp = i("maxImp", d.maxImp),
            maxRun = i("maxRun", d.maxRun),
            vastRetry = i("vastRetry", d.vastRetry),
            errorLimit = i("errorLimit", d.errorLimit),
            midrollTime = i("midrollTime", d.midrollTime),
            position = s("position", d.position),
            scriptId = s("scriptId", d.scriptId),
            channelId = s("channelId", d.channelId),
            publisherId = s("publisherId", d.publisherId),
            timelineMode = s("timelineMode", d.timelineMode),
            templateType = s("templateType", d.templateType),
            playerType = i("playerType", d.playerType),
            baseJSUrl = s("baseJSUrl", d.baseJSUrl),
            trackDomain = s("trackDomain", d.trackDomain),
            adServerDomain = s("adServerDomain", d.adServerDomain),
            objLabel = json.optJSONObject("label")?.let { PlayerConfigLabel(it.optString("text", "")) },
            objSticky = json.optJSONObject("sticky")?.let {
                // A sticky section whose position text doesn't match a Position falls back to
                // BOTTOM. For example, "top-left" gives TOP_LEFT, while "" or "middle" give
                // BOTTOM.
                PlayerConfigSticky(PositionParser.parsePosition(it.optString("position", ""), Position.BOTTOM))
            },
            objFloating = PlayerConfigFloatingParser.process(json.optJSONObject("floating"), sdkConfig),
            objPreloader = PlayerConfigPreloaderParser.process(json.optJSONObject("preloader")),
            objCustomLogo = json.optJSONObject("customLogo")?.let {
                // Custom logo sizes missing from the section become 0, and missing texts become
                // "".
                PlayerConfigCustomLogo(it.optInt("width", 0), it.optInt("height", 0), it.optString("text", ""),
                    it.optString("link", ""), it.optString("clickThrough", ""))
            },
            objCloseStyle = json.optJSONObject("closeStyle")?.let {
                // Close style falls back to TOP_RIGHT for an unmatched position, and to false and
                // 0 for the other missing values.
                PlayerConfigCloseStyle(it.optBoolean("outside", false), it.optInt("overlayMargin", 0),
                    PositionParser.parsePosition(it.optString("position", ""), Position.TOP_RIGHT),
                    it.optInt("left", 0), it.optInt("right", 0))
            },
            objPlaylist = PlayerConfigPlaylistParser.process(json.optJSONObject("playlist")),
            objContent = json.optJSONObject("content")?.let { PlayerConfigContent(it.optString("cmsId").ifEmpty { null }) },
        )
    }
}
