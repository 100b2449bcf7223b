package am.mediastre.mediastreamplatformsdkandroid

/**
 * Base of the now-playing artwork of each environment; the image path follows after "/".
 */
enum class NowPlayingCropUrl(val url: String) {
    DEV("https://platform-static.cdn.mdstrm.com"),
    PRODUCTION("https://platform-static.cdn.mdstrm.com");

    override fun toString(): String = url
}
