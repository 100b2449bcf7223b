/*
 * Holds the player's configuration as mutable fields with defaults, plus helpers that build
 * ad-request parameters from it. fetchDeviceIdsAsync starts a one-off background lookup of the
 * advertising id and the limit-tracking flag. On matching vendor devices it tries a content
 * provider first and otherwise uses Google Play services; results go into cachedRdid and
 * cachedIsLat, and a latch is released when the attempt ends. waitForDeviceIdsCache blocks on that
 * latch, so it belongs after fetchDeviceIdsAsync and before getAdQueryString or
 * ensureDAITagParamsFallback, which add device ids only once they are cached. copy and
 * mergePersistentFrom carry settings, including the cached ids, into a new config.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.utils.Util
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.media3.ui.PlayerView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

class VelbeVelConfig {
    var id: String? = null
    var type: VideoTypes = VideoTypes.VOD
    var environment: Environment = Environment.PRODUCTION
    var videoFormat: AudioVideoFormat = AudioVideoFormat.DEFAULT
    var playerType: PlayerType = PlayerType.DEFAULT
    var dvr: Boolean = false
    var windowDvr: Int = 0
    var drmData: DrmData? = null
    var dvrStart: String? = null
    var dvrEnd: String? = null
    var src: String? = null
    var referer: String? = null
    var accessToken: String? = null
    var needReload: Boolean = false
    var showControls: Boolean = true
    var autoplay: Boolean = true
    var loop: Boolean = false
    var startAt: Int = -1
    var loadNextAutomatically: Boolean = false
    var nextPrevAutomatically: Boolean = false
    var nextEpisodeId: String? = null
    var nextEpisodeTime: Int? = null
    var appName: String? = null
    var appVersion: String? = null
    var distributorId: String? = null
    var customerID: String? = null
    var profileID: String? = null
    var accountID: String? = null
    var analyticsCustom: String? = null
    var isDebug: Boolean = false
    var trackEnable: Boolean = true
    var adURL: String? = null
    /**
     * Nullable: addAdCustomAttribute does nothing and getAdQueryString treats the list as empty
     * when it is null. copy passes this same list object to the new config, so attributes added to
     * either config show up in both.
     */
    var adCustomAtributtes: ArrayList<AdCustomAtributte>? = ArrayList()
    var muteAds: FlagStatus = FlagStatus.NONE
    var customPlayerView: PlayerView? = null
    var showDismissButton: Boolean = false
    var initPlayerOnFullScreenMode: Boolean = false
    var forceBackPressedWhenFullScreen: Boolean = false
    var pipExpandToFullscreenFirst: Boolean = false
    var pipReplaceActivityContentWithPlayer: Boolean = false
    var showFullScreenButton: Boolean = true
    var onFullscreenOffClick: Consumer<VelbeVel>? = null
    var onFullscreenOnClick: Consumer<VelbeVel>? = null
    var appHandlesWindowInsets: Boolean = true
    var applyEdgeSafeMargins: Boolean = true
    var showBrightnessBar: Boolean = true
    var showTitle: FlagStatus = FlagStatus.ENABLE
    /**
     * mergePersistentFrom treats -1 as unset and then takes the previous config's color.
     */
    var baseColor: Int = -1
    var adaptResizeModeToOrientation: Boolean = true
    var subtitles: Boolean = false
    var showSubtitles: FlagStatus = FlagStatus.NONE
    var castAvailable: Boolean = false
    var pip: FlagStatus = FlagStatus.NONE
    var pauseOnScreenClick: FlagStatus = FlagStatus.DISABLE
    var speedInControlBar: FlagStatus = FlagStatus.NONE
    var maxProfile: String? = null
    var playlistVideoFormat: AudioVideoFormat? = null
    var isMaxResolutionBasedOnScreenSize: Boolean = true
    var isForceHighestSupportedBitrateEnabled: Boolean = true
    var denyAdaptativeMode: Boolean = false
    var notificationHasNext: Boolean = true
    var notificationHasPrevious: Boolean = true
    var notificationIconUrl: Int = androidx.media3.ui.R.drawable.exo_notification_small_icon
    var notificationImageUrl: String =
        "https://platform-static.cdn.mdstrm.com/img/b3/default-audio.jpg"
    var customBackgroundForAudioPlayer: String? = null
    var notificationColor: Int = -1
    var notificationSongName: String = ""
    var notificationDescription: String = ""
    var notificationAlbumName: String = ""

    var konodracChannel: String? = null
    var volume: Float? = null
    var protocol: String = "https"
    var language: Language = Language.ENGLISH
    var playerId: String? = null
    var youboraExtraParams: Array<String?> = arrayOfNulls(20)

    var googleImaPpid: String? = null
    /**
     * ensureDAITagParamsFallback fills missing keys in this map in place; copy hands the same map
     * object to the new config, so those additions are shared between them.
     */
    var adTagParametersForDAI: MutableMap<Util.AdTagParameter, String> = mutableMapOf()

    var automaticallyReconect: Boolean = true
    var tryToGetMetadataFromLiveWhenAudio: Boolean = true
    var fillAutomaticallyAudioNotification: Boolean = true
    var tryToReconnectOnPlaybackError: Boolean = false
    var showPlaybackErrorsOnScreen: Boolean = false
    var enablePlayerZoom: Boolean = false
    var initialHideController: Boolean = true
    var adPreloadTimeoutMs: Long? = null
    var vastLoadTimeoutMs: Int? = null

    var maxAllowedReelsTags: Int? = 10

    // Android Auto settings
    internal var androidAutoEndpointEnvironment: OTTApps = OTTApps.PRODUCTION
    /**
     * copy does not assign these internal settings, so a copied config starts from these defaults.
     */
    internal var androidAutoPlaybackEnvironment: Environment = Environment.PRODUCTION
    internal var androidAutoPlayerType: PlayerType = PlayerType.AUDIO

    /** Cached advertising id and limit-ad-tracking flag, filled by fetchDeviceIdsAsync. */
    var cachedRdid: String? = null
    /**
     * Holds "1" when limit-ad-tracking is on and "0" otherwise, including when the provider's flag
     * column cannot be read as an int.
     */
    var cachedIsLat: String? = null
    /**
     * Created once per instance under the lock, and its presence marks that a fetch was started,
     * so later fetchDeviceIdsAsync calls return early even if that fetch ended without an id.
     * Volatile so waitForDeviceIdsCache on another thread sees it.
     */
    @Volatile
    private var deviceIdsLatch: CountDownLatch? = null

    /**
     * Returns at once when an id is already cached. Otherwise the synchronized check lets only the
     * first caller create the latch and start the worker thread; later callers return without
     * waiting, and results arrive only through the cached fields.
     */
    fun fetchDeviceIdsAsync(context: Context) {
        if (cachedRdid != null) return
        synchronized(this) {
            if (deviceIdsLatch != null) return
            deviceIdsLatch = CountDownLatch(1)
        }
        // Only the application context goes to the thread, so the caller's own context is not held
        // while the lookup runs.
        val appContext = context.applicationContext
        // Read into a local so the thread counts down exactly the latch created above.
        val latch = deviceIdsLatch!!
        Thread {
            try {
                // On Amazon devices, try the Amazon advertising id provider before GAID.
                if (isAmazonBuild()) {
                    // A usable provider row ends the thread here, and the finally block still
                    // releases the latch. A false result falls through to the Play services
                    // lookup.
                    if (tryFetchAmazonAdvertisingId(appContext)) {
                        return@Thread
                    }
                }
                val info = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                // An empty id is stored as null, so waitForDeviceIdsCache then returns false and
                // the query builders skip the device keys.
                cachedRdid = info.id?.takeIf { it.isNotEmpty() }
                cachedIsLat = if (info.isLimitAdTrackingEnabled) "1" else "0"
                Log.w("MP-Debug", "getAdQueryString: cached device ids -> rdid=$cachedRdid, idtype=aaid (GAID), is_lat=$cachedIsLat")
            } catch (e: Exception) {
                // Any failure, including missing Play services, leaves the cache as it was; only
                // the log level differs between vendor devices and others.
                if (isAmazonBuild()) {
                    Log.w(
                        "MP-Debug",
                        "getAdQueryString: GAID not available on Amazon/Fire OS (expected without Play services). " +
                            "If AAID ContentProvider also failed, rdid may be missing. Cause: ${e.message}"
                    )
                } else {
                    Log.e("MP-Debug", "getAdQueryString: failed to get GAID", e)
                }
            } finally {
                // Runs on success, failure and early return alike, so waiters wake as soon as the
                // attempt ends instead of at their timeout.
                latch.countDown()
            }
        }.start()
    }

    /**
     * True when either the manufacturer or the brand matches the vendor name, ignoring case.
     */
    private fun isAmazonBuild(): Boolean =
        Build.MANUFACTURER.equals("Amazon", ignoreCase = true) ||
            Build.BRAND.equals("Amazon", ignoreCase = true)

    /** Tries Amazon AAID from ContentProvider (FireTV / Amazon builds). */
    private fun tryFetchAmazonAdvertisingId(context: Context): Boolean {
        val uri = Uri.parse("content://com.amazon.device.ads.amazonid/ad_id")
        // Returns true after writing the cache when the first row has an id column or a
        // limit-tracking column. A null cursor, an empty result, neither column, or any exception
        // returns false without touching the cache.
        return try {
            val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    // getColumnIndex gives -1 for an absent name, so this takes the first listed
                    // name the cursor has, and -1 means none of them exist.
                    val adIdIndex = listOf("advertising_id", "ad_id", "advertisingId")
                        .map { col -> it.getColumnIndex(col) }
                        .firstOrNull { idx -> idx >= 0 } ?: -1
                    val limitTrackingIndex = listOf("limit_ad_tracking", "is_limit_ad_tracking", "limitAdTracking")
                        .map { col -> it.getColumnIndex(col) }
                        .firstOrNull { idx -> idx >= 0 } ?: -1
                    // Either column is enough: with only the tracking column the id is cached as
                    // null but true is still returned, so the Play services lookup is skipped.
                    if (adIdIndex >= 0 || limitTrackingIndex >= 0) {
                        cachedRdid = if (adIdIndex >= 0) {
                            it.getString(adIdIndex)?.takeIf { v -> v.isNotEmpty() }
                        } else null
                        cachedIsLat = if (limitTrackingIndex >= 0) {
                            try {
                                // Only exactly 1 counts as limited; 0 or any other number gives
                                // "0", and a value getInt cannot read also gives "0".
                                if (it.getInt(limitTrackingIndex) == 1) "1" else "0"
                            } catch (_: Exception) {
                                "0"
                            }
                        } else "0"
                        Log.w("MP-Debug", "getAdQueryString: cached device ids -> rdid=$cachedRdid, idtype=afai (Amazon AAID), is_lat=$cachedIsLat")
                        return true
                    }
                }
            }
            false
        } catch (e: Exception) {
            Log.w("MP-Debug", "Amazon AAID ContentProvider: ${e.message}")
            false
        }
    }

    /**
     * Waits for the device ids fetch to complete.
     * @param timeoutMs Maximum time to wait; returns after timeout or when cache is ready.
     * @return true if a cached device id is available, false otherwise.
     */
    fun waitForDeviceIdsCache(timeoutMs: Long = 3000): Boolean {
        if (cachedRdid != null) return true
        // With no fetch started this returns false at once. Otherwise it waits up to timeoutMs,
        // 3000 by default, then reports whether an id arrived, so a fetch that found only the flag
        // still yields false.
        val latch = deviceIdsLatch ?: return false
        latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        return cachedRdid != null
    }

    /**
     * Returns the text to append to baseUrl: a "?", "&" or nothing, then mobile=true, platformType
     * and each attribute as custom.key=value, joined by "&". Returns null for a null baseUrl.
     * Device keys depend on the cache, so results differ before and after the fetch completes.
     */
    fun getAdQueryString(platform: String, baseUrl: String?): String? {
        if (baseUrl == null) return null
        val queryParams = mutableListOf("mobile=true", "platformType=$platform")

        // Works on a copy of the list, so the ppid and device keys added below never change
        // adCustomAtributtes itself.
        val customAttributes: MutableList<AdCustomAtributte> = adCustomAtributtes?.toMutableList() ?: mutableListOf()
        // Finds ppid as a parameter name, raw or percent-encoded: "x?ppid=1" and
        // "x?a=1%26ppid%3D2" match, while "x?appid=1" does not, since "a" precedes it.
        val hasPpid = Regex("(^|[?&=]|%26|%3F)ppid(=|%3D)").containsMatchIn(baseUrl)
        if (!hasPpid && customAttributes.find { it.key.equals("ppid", ignoreCase = true) } == null) {
            // Preference order: googleImaPpid, then getPPIDFromAdTagParameters, then customerID; a
            // null or empty result adds nothing.
            val ppid = googleImaPpid ?: getPPIDFromAdTagParameters() ?: customerID
            if (!ppid.isNullOrEmpty()) customAttributes.add(AdCustomAtributte("ppid", ppid))
        }

        // Plain substring checks for each key followed by a raw or encoded equals sign, so a key
        // inside a nested encoded parameter also counts as present.
        val hasRdidInBase = baseUrl.contains("rdid=") || baseUrl.contains("rdid%3D")
        val hasIdtypeInBase = baseUrl.contains("idtype=") || baseUrl.contains("idtype%3D")
        val hasIsLatInBase = baseUrl.contains("is_lat=") || baseUrl.contains("is_lat%3D")
        // "firetv", in any letter case, selects afai; every other platform name selects aaid.
        val idtypeValue = when (platform.lowercase()) {
            "firetv" -> "afai"
            else -> "aaid"
        }
        // Read once into locals because the fetch thread may write the fields meanwhile; all three
        // device keys are added only when both values are cached.
        val rdid = cachedRdid
        val isLat = cachedIsLat
        if (rdid != null && isLat != null) {
            // Each key is skipped when baseUrl already has it or an attribute with that key
            // exists, ignoring case, so caller-supplied values win.
            if (!hasRdidInBase && customAttributes.none { it.key.equals("rdid", ignoreCase = true) }) {
                customAttributes.add(AdCustomAtributte("rdid", rdid))
            }
            if (!hasIdtypeInBase && customAttributes.none { it.key.equals("idtype", ignoreCase = true) }) {
                customAttributes.add(AdCustomAtributte("idtype", idtypeValue))
            }
            if (!hasIsLatInBase && customAttributes.none { it.key.equals("is_lat", ignoreCase = true) }) {
                customAttributes.add(AdCustomAtributte("is_lat", isLat))
            }
        }

        for (atributte in customAttributes) {
            val key = atributte.key
            var value = atributte.value
            // Attributes with an empty key or value are dropped. Keys and values are appended as
            // stored, without URL encoding, except cust_params.
            if (key.isNotEmpty() && value.isNotEmpty()) {
                if (key.equals("cust_params", ignoreCase = true)) {
                    try {
                        // Decoding first keeps the value encoded exactly once: "a=1&b=2" becomes
                        // "a%3D1%26b%3D2", and "a%3D1" decodes to "a=1" and encodes back to
                        // "a%3D1". If decoding throws on a malformed escape such as "%zz", the
                        // value stays as it was.
                        value = URLEncoder.encode(URLDecoder.decode(value, "UTF-8"), "UTF-8")
                    } catch (_: Exception) { /* ignore */ }
                }
                queryParams += "custom.$key=$value"
            }
        }

        val query = queryParams.joinToString("&")
        if (query.isEmpty()) return null

        // "x" gets "?", "x?" or "x?a=1&" get nothing, and "x?a=1" gets "&".
        val location = if (baseUrl.contains("?")) {
            if (baseUrl.lastOrNull() == '?' || baseUrl.lastOrNull() == '&') "" else "&"
        } else "?"
        // For platform "android", baseUrl "x?a=1", googleImaPpid "p1" and cached ids "r" and "0",
        // the result is
        // "&mobile=true&platformType=android&custom.ppid=p1&custom.rdid=r&custom.idtype=aaid&custom.is_lat=0".
        val result = "$location$query"
        Log.w("MP-Debug", "getAdQueryString: platform=$platform, baseUrl=$baseUrl, result=$result")
        return result
    }

    /**
     * Case-sensitive exact match on "ppid"; the first match wins, and null comes back when the
     * list is null or has no such key.
     */
    fun getPPIDFromAdTagParameters(): String? {
        return adCustomAtributtes
            ?.find { it.key == "ppid" }
            ?.value
    }

    /**
     * Fills adTagParametersForDAI with fallback values when keys are missing:
     * ppid (googleImaPpid, custom "ppid" attribute or customerID), idtype, and the cached rdid / is_lat.
     */
    fun ensureDAITagParamsFallback(platform: String) {
        // Each key is written only when missing, so values the app already put in the map are
        // kept.
        if (!adTagParametersForDAI.containsKey(Util.AdTagParameter.PPID)) {
            val ppid = googleImaPpid ?: getPPIDFromAdTagParameters() ?: customerID
            if (!ppid.isNullOrEmpty()) {
                adTagParametersForDAI[Util.AdTagParameter.PPID] = ppid
            }
        }
        val idtypeValue = when (platform.lowercase()) {
            "firetv" -> "afai"
            else -> "aaid"
        }
        // Unlike getAdQueryString, idtype is added here even when no device id is cached.
        if (!adTagParametersForDAI.containsKey(Util.AdTagParameter.IDTYPE)) {
            adTagParametersForDAI[Util.AdTagParameter.IDTYPE] = idtypeValue
        }
        // rdid and is_lat are added independently, each one whenever its own cached value exists.
        if (cachedRdid != null && !adTagParametersForDAI.containsKey(Util.AdTagParameter.RDID)) {
            adTagParametersForDAI[Util.AdTagParameter.RDID] = cachedRdid!!
        }
        if (cachedIsLat != null && !adTagParametersForDAI.containsKey(Util.AdTagParameter.IS_LAT)) {
            adTagParametersForDAI[Util.AdTagParameter.IS_LAT] = cachedIsLat!!
        }
    }

    /**
     * Returns a copy of [this] config that keeps some runtime flags and styling from [previous].
     *
     * Taken from [previous]: showDismissButton, isDebug, showFullScreenButton,
     * appHandlesWindowInsets, applyEdgeSafeMargins, showBrightnessBar,
     * forceBackPressedWhenFullScreen, trackEnable, adaptResizeModeToOrientation and the cached
     * device ids (cachedRdid/cachedIsLat). volume, customBackgroundForAudioPlayer,
     * customPlayerView and baseColor fall back to [previous] when not set here.
     */
    fun mergePersistentFrom(previous: VelbeVelConfig?): VelbeVelConfig {
        // With no previous config this is a plain copy that keeps this config's cached ids.
        if (previous == null) return copy()
        // Inside apply, bare names refer to the new copy, so an unqualified right-hand name reads
        // the copy's already copied value, while previous.* reads the old config.
        return this.copy().apply {
            // volume, customBackgroundForAudioPlayer and customPlayerView keep this config's value
            // when it is non-null and otherwise take previous'; baseColor does the same with -1 as
            // unset.
            volume = volume ?: previous.volume
            showDismissButton = previous.showDismissButton
            isDebug = previous.isDebug
            showControls = previous.showControls
            showFullScreenButton = previous.showFullScreenButton
            appHandlesWindowInsets = previous.appHandlesWindowInsets
            applyEdgeSafeMargins = previous.applyEdgeSafeMargins
            showBrightnessBar = previous.showBrightnessBar
            customBackgroundForAudioPlayer = customBackgroundForAudioPlayer ?: previous.customBackgroundForAudioPlayer
            language = language
            forceBackPressedWhenFullScreen = previous.forceBackPressedWhenFullScreen
            trackEnable = previous.trackEnable
            customPlayerView = customPlayerView ?: previous.customPlayerView
            baseColor = if (baseColor != -1) baseColor else previous.baseColor
            adaptResizeModeToOrientation = previous.adaptResizeModeToOrientation
            dvr = dvr
            dvrStart = dvrStart
            dvrEnd = dvrEnd
            startAt = startAt
            autoplay = autoplay
            // The qualified receiver reads the original config; this later assignment puts back
            // this config's showControls, replacing the value taken from previous above.
            showControls = this@VelbeVelConfig.showControls
            // The cached ids always come from previous, even when previous has none and this
            // config did.
            cachedRdid = previous.cachedRdid
            cachedIsLat = previous.cachedIsLat

            Log.w("VelbeVelConfig", "mergePersistentFrom — merged: type=${this.type}, dvr=${this.dvr}, dvrStart=${this.dvrStart}, dvrEnd=${this.dvrEnd}, startAt=${this.startAt}, showControls=${this.showControls}, autoplay=${this.autoplay}, volume=${this.volume}, language=${this.language}")
        }
    }

    /**
     * Appends without checking for an existing key, so a repeated key is emitted twice by
     * getAdQueryString.
     */
    fun addAdCustomAttribute(key: String, value: String) {
        adCustomAtributtes?.add(AdCustomAtributte(key, value))
    }

    /**
     * Builds a new config by assigning fields one by one. Lists, maps, arrays and objects pass by
     * reference, so adCustomAtributtes, adTagParametersForDAI, youboraExtraParams, drmData and
     * customPlayerView are shared with the original. Fields not assigned here, such as needReload,
     * applyEdgeSafeMargins, konodracChannel, maxAllowedReelsTags, the fullscreen callbacks and the
     * Android Auto settings, take their declared defaults. The new config has no fetch latch, so
     * waitForDeviceIdsCache on it relies only on the copied cachedRdid.
     */
    fun copy(): VelbeVelConfig {
        val config = VelbeVelConfig()
        config.id = id
        config.type = type
        config.environment = environment
        config.videoFormat = videoFormat
        config.playerType = playerType
        config.dvr = dvr
        config.windowDvr = windowDvr
        config.dvrStart = dvrStart
        config.dvrEnd = dvrEnd
        config.src = src
        config.referer = referer
        config.accessToken = accessToken
        config.showControls = showControls
        config.autoplay = autoplay
        config.loop = loop
        config.startAt = startAt
        config.loadNextAutomatically = loadNextAutomatically
        config.nextPrevAutomatically = nextPrevAutomatically
        config.nextEpisodeId = nextEpisodeId
        config.nextEpisodeTime = nextEpisodeTime
        config.appName = appName
        config.appVersion = appVersion
        config.distributorId = distributorId
        config.customerID = customerID
        config.profileID = profileID
        config.isDebug = isDebug
        config.trackEnable = trackEnable
        config.adURL = adURL
        config.adCustomAtributtes = adCustomAtributtes
        config.muteAds = muteAds
        config.customPlayerView = customPlayerView
        config.showDismissButton = showDismissButton
        config.initPlayerOnFullScreenMode = initPlayerOnFullScreenMode
        config.showFullScreenButton = showFullScreenButton
        config.appHandlesWindowInsets = appHandlesWindowInsets
        config.showBrightnessBar = showBrightnessBar
        config.showTitle = showTitle
        config.baseColor = baseColor
        config.adaptResizeModeToOrientation = adaptResizeModeToOrientation
        config.subtitles = subtitles
        config.showSubtitles = showSubtitles
        config.castAvailable = castAvailable
        config.pip = pip
        config.pipExpandToFullscreenFirst = pipExpandToFullscreenFirst
        config.pipReplaceActivityContentWithPlayer = pipReplaceActivityContentWithPlayer
        config.pauseOnScreenClick = pauseOnScreenClick
        config.speedInControlBar = speedInControlBar
        config.maxProfile = maxProfile
        config.playlistVideoFormat = playlistVideoFormat
        config.isMaxResolutionBasedOnScreenSize = isMaxResolutionBasedOnScreenSize
        config.isForceHighestSupportedBitrateEnabled = isForceHighestSupportedBitrateEnabled
        config.denyAdaptativeMode = denyAdaptativeMode
        config.notificationHasNext = notificationHasNext
        config.notificationHasPrevious = notificationHasPrevious
        config.notificationIconUrl = notificationIconUrl
        config.notificationImageUrl = notificationImageUrl
        config.customBackgroundForAudioPlayer = customBackgroundForAudioPlayer
        config.notificationColor = notificationColor
        config.notificationSongName = notificationSongName
        config.notificationDescription = notificationDescription
        config.notificationAlbumName = notificationAlbumName
        config.fillAutomaticallyAudioNotification = fillAutomaticallyAudioNotification
        config.volume = volume
        config.protocol = protocol
        config.language = language
        config.playerId = playerId
        config.drmData = drmData
        config.accountID = accountID
        config.analyticsCustom = analyticsCustom
        config.youboraExtraParams = youboraExtraParams
        config.googleImaPpid = googleImaPpid
        config.adTagParametersForDAI = adTagParametersForDAI
        config.automaticallyReconect = automaticallyReconect
        config.tryToGetMetadataFromLiveWhenAudio = tryToGetMetadataFromLiveWhenAudio
        config.tryToReconnectOnPlaybackError = tryToReconnectOnPlaybackError
        config.showPlaybackErrorsOnScreen = showPlaybackErrorsOnScreen
        config.enablePlayerZoom = enablePlayerZoom
        config.initialHideController = initialHideController
        config.adPreloadTimeoutMs = adPreloadTimeoutMs
        config.vastLoadTimeoutMs = vastLoadTimeoutMs
        config.forceBackPressedWhenFullScreen = forceBackPressedWhenFullScreen
        config.cachedRdid = cachedRdid
        config.cachedIsLat = cachedIsLat
        return config
    }

    /**
     * copy passes this same instance along rather than building a new one.
     */
    class DrmData(var drmUrl: String, var drmHeaders: Map<String, String>)

    /**
     * toString yields formatName, so MP4 and M4A both print mp4 and DEFAULT prints hls.
     */
    enum class AudioVideoFormat(val formatName: String) {
        DASH("mpd"),
        MP4("mp4"),
        M4A("mp4"),
        MP3("mp3"),
        ICECAST("icecast"),
        DEFAULT("hls");

        override fun toString(): String = formatName
    }

    class AdCustomAtributte(var key: String, var value: String)

    enum class VideoTypes(val typeName: String) {
        LIVE("live-stream"),
        VOD("video"),
        EPISODE("episode");

        override fun toString(): String = typeName

        companion object {
            /**
             * Matches typeName exactly; an unknown key such as "movie" yields LIVE instead of
             * failing.
             */
            fun fromKey(key: String): VideoTypes {
                return entries.find { it.typeName == key } ?: LIVE
            }
        }
    }

    /**
     * VIDEO and DEFAULT share the name video, so toString cannot tell them apart.
     */
    enum class PlayerType(val typeName: String) {
        AUDIO("audio"),
        VIDEO("video"),
        DEFAULT("video");

        override fun toString(): String = typeName
    }

    /**
     * toString returns the base URL held by each entry.
     */
    enum class Environment(val url: String) {
        DEV("https://develop.mdstrm.com"),
        PRODUCTION("https://mdstrm.com");

        override fun toString(): String = url
    }

    /**
     * NONE is the default for several flags, giving a third state beside ENABLE and DISABLE.
     */
    enum class FlagStatus { ENABLE, DISABLE, NONE }

    enum class OTTApps(val url: String) {
        DEV("https://dev.next.platform.mediastre.am"),
        PRODUCTION("https://next.platform.mediastre.am");
        override fun toString(): String = url
    }

    /**
     * toString returns the two-letter code.
     */
    enum class Language(val code: String) {
        ENGLISH("en"),
        SPANISH("es"),
        PORTUGUESE("pt");

        override fun toString(): String = code
    }

    /**
     * Builds a compact, readable string with the important config fields for debugging.
     * Long URLs are truncated and the access token is masked.
     */
    fun toDebugString(): String = buildString {
        appendLine("=== VelbeVelConfig ===")
        appendLine("id=${id} | accountID=${accountID} | type=${type} | playerType=${playerType}")
        appendLine("environment=${environment} | videoFormat=${videoFormat} | protocol=${protocol}")
        // A src of 100 characters prints its first 80 followed by "..."; one of 80 or fewer prints
        // whole, and null prints "null".
        appendLine("src=${src?.take(80)}${if ((src?.length ?: 0) > 80) "..." else ""}")
        appendLine("dvr=${dvr} | windowDvr=${windowDvr} | dvrStart=${dvrStart} | dvrEnd=${dvrEnd}")
        appendLine("startAt=${startAt} | needReload=${needReload}")
        appendLine("showControls=${showControls} | autoplay=${autoplay} | loop=${loop}")
        appendLine("loadNextAutomatically=${loadNextAutomatically} | nextEpisodeId=${nextEpisodeId} | nextEpisodeTime=${nextEpisodeTime}")
        appendLine("nextPrevAutomatically=${nextPrevAutomatically}")
        appendLine("appName=${appName} | appVersion=${appVersion} | customerID=${customerID} | distributorId=${distributorId}")
        appendLine("profileID=${profileID} | playerId=${playerId} | maxProfile=${maxProfile} | referer=${referer}")
        // Only whether a token exists is shown: "***" when set, null otherwise.
        appendLine("accessToken=${if (accessToken != null) "***" else null}")
        appendLine("isDebug=${isDebug} | trackEnable=${trackEnable}")
        // Same rule as src with a 60-character limit, also used for customBackgroundForAudioPlayer
        // below.
        appendLine("adURL=${adURL?.take(60)}${if ((adURL?.length ?: 0) > 60) "..." else ""}")
        appendLine("muteAds=${muteAds} | pauseOnScreenClick=${pauseOnScreenClick} | pip=${pip}")
        appendLine("showSubtitles=${showSubtitles} | speedInControlBar=${speedInControlBar} | showTitle=${showTitle}")
        appendLine("customPlayerView=${customPlayerView != null} | showDismissButton=${showDismissButton}")
        appendLine("initPlayerOnFullScreenMode=${initPlayerOnFullScreenMode} | showFullScreenButton=${showFullScreenButton}")
        appendLine("appHandlesWindowInsets=${appHandlesWindowInsets} | applyEdgeSafeMargins=${applyEdgeSafeMargins}")
        appendLine("showBrightnessBar=${showBrightnessBar} | adaptResizeModeToOrientation=${adaptResizeModeToOrientation}")
        appendLine("customBackgroundForAudioPlayer=${customBackgroundForAudioPlayer?.take(60)}${if ((customBackgroundForAudioPlayer?.length ?: 0) > 60) "..." else ""}")
        appendLine("notificationImageUrl=${notificationImageUrl} | notificationSongName=${notificationSongName}")
        appendLine("notificationDescription=${notificationDescription} | notificationColor=${notificationColor}")
        appendLine("volume=${volume} | baseColor=${baseColor} | language=${language}")
        appendLine("denyAdaptativeMode=${denyAdaptativeMode} | isMaxResolutionBasedOnScreenSize=${isMaxResolutionBasedOnScreenSize}")
        appendLine("isForceHighestSupportedBitrateEnabled=${isForceHighestSupportedBitrateEnabled}")
        appendLine("automaticallyReconect=${automaticallyReconect} | tryToReconnectOnPlaybackError=${tryToReconnectOnPlaybackError}")
        appendLine("tryToGetMetadataFromLiveWhenAudio=${tryToGetMetadataFromLiveWhenAudio} | fillAutomaticallyAudioNotification=${fillAutomaticallyAudioNotification}")
        appendLine("showPlaybackErrorsOnScreen=${showPlaybackErrorsOnScreen} | enablePlayerZoom=${enablePlayerZoom}")
        appendLine("initialHideController=${initialHideController} | adPreloadTimeoutMs=${adPreloadTimeoutMs} | vastLoadTimeoutMs=${vastLoadTimeoutMs}")
        appendLine("forceBackPressedWhenFullScreen=${forceBackPressedWhenFullScreen} | maxAllowedReelsTags=${maxAllowedReelsTags}")
        // The DRM URL is cut to 40 characters, and "..." is added whatever its length.
        appendLine("drmData=${drmData?.let { "DrmData(url=${it.drmUrl.take(40)}...)" } ?: "null"}")
        append("=================================")
    }
}
