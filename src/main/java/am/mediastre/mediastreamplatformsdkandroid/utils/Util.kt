package am.mediastre.mediastreamplatformsdkandroid.utils

/**
 * Player-wide values: the url that is finally played (after ad and DAI resolution), and the keys
 * of the ad tag parameters sent with DAI stream requests.
 */
object Util {
    private var finalPlayableVideoUrl: String? = null

    fun setFinalPlayableVideoUrl(url: String?) {
        finalPlayableVideoUrl = url
    }

    fun getFinalPlayableVideoUrl(): String? = finalPlayableVideoUrl

    enum class AdTagParameter(val key: String) {
        PPID("ppid"),
        IDTYPE("idtype"),
        RDID("rdid"),
        IS_LAT("is_lat");

        override fun toString(): String = key
    }
}
