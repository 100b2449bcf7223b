/*
 * Holds a set of player settings as one value with read-only properties: flags, integers, strings
 * and optional nested setting objects.
 */
package com.syritia.adplayer.web.config

/**
 * Every parameter has a default of false, 0, an empty string or null, so PlayerConfig() builds
 * with no arguments and callers can pass only the fields they need by name. As a data class,
 * copy(width = 640) returns a new instance that differs only in width, and equality compares all
 * these properties, with the nested objects compared through their own equals.
 */
data class PlayerConfig(

    val reqOnView: Boolean = false,
    val playOnView: Boolean = false,
    val startOnView: Boolean = false,
    val pauseOnUnseen: Boolean = false,
    val logo: Boolean = false,
    val loop: Boolean = false,
    val autoPlay: Boolean= false,
    val pauseBtn: Boolean = false,
    val closeBtn: Boolean = false,
    val soundBtn: Boolean = false,
    val posDfp: Boolean = false,
    val waitForConsent: Boolean = false,
    val hideInitPreloader: Boolean = false,
    val width: Int = 0,
    val height: Int = 0,
    val maxImp: Int = 0,
    val maxRun: Int = 0,
    val vastRetry: Int = 0,
    val errorLimit: Int = 0,
    val midrollTime: Int = 0,
    val position: String = "",
    val scriptId: String = "",
    val channelId: String = "",
    val publisherId: String = "",
    val timelineMode: String = "",
    val templateType: String = "",
    val playerType: Int = 0,
    val baseJSUrl: String = "",
    val trackDomain: String = "",
    val adServerDomain: String = "",
    val objLabel : PlayerConfigLabel? = null,
    val objSticky : PlayerConfigSticky? = null,
    val objFloating : PlayerConfigFloating? = null,
    val objPreloader : PlayerConfigPreloader? = null,
    val objCustomLogo : PlayerConfigCustomLogo? = null,
    val objCloseStyle : PlayerConfigCloseStyle? = null,
    val objPlaylist : PlayerConfigPlaylist? = null,
    val objContent : PlayerConfigContent? = null

)
