package com.syritia.adplayermp

/**
 * [BuildConfig] is an object that contains technical data about current build of AdPlayer.
 * [BuildConfig] is used within the library to get info about this build.
 */
public object BuildConfig {
    /**
     * Const values are inlined into callers, so dependent modules see a change only after
     * recompiling.
     */
    public const val IS_DEBUG: Boolean = false
    public const val SDK_VERSION_CODE: Int = 17
    /**
     * Joins SDK_VERSION, BUILD_COMPATIBILITY and BUILD_PURPOSE with hyphens; keep all four in
     * step.
     */
    public const val SDK_FULL_VERSION_NAME: String = "1.5.0-current-publish"
    public const val SDK_VERSION: String = "1.5.0"
    public const val API_VERSION: String = "2.3.2"
    public const val BUILD_TYPE: String = "release"
    public const val LIBRARY_PACKAGE_NAME: String = "com.syritia.adplayer"
    public const val BUILD_COMPATIBILITY: String = "current"
    public const val BUILD_PURPOSE: String = "publish"
    public const val CONFIG_URL: String = "https://sdk-config.example/config/sdk"
}
