/*
 * Runs an interactive overlay that sits on top of a host app's video view: a FrameLayout that
 * inflates its own layout, sets up dependency injection for a chosen environment and reports user,
 * analytics, playback and layout requests back through ITGOverlayListener. Loading follows a fixed
 * path. load clears the shared channel data, cancels the earlier load job and starts loadChannel.
 * loadChannel obtains a VerifyChannels.Result, authenticates, and runs the channel setup only if
 * authentication succeeds; refreshData repeats verification and authentication for the stored
 * slugs. Most work goes to lazily created controllers, built by the top-level factory functions at
 * the end of the file, which all receive this view and share its binding, lifecycleScope and
 * listener. The host forwards player events and Activity lifecycle calls so that clocks, pause ads
 * and configuration stay in step.
 */
package com.valnolio.inthegametv

import android.app.Activity
import android.app.ActivityManager
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.Parcelable
import android.os.Process
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.data.ButtonAction
import com.valnolio.inthegametv.data.CloseOption
import com.valnolio.inthegametv.data.LeaderboardMode
import com.valnolio.inthegametv.data.SortingType
import com.valnolio.inthegametv.databinding.ViewItgOverlayBinding
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.AuthenticateUseCaseFactory
import com.valnolio.inthegametv.di.FetchChannelInfoFactory
import com.valnolio.inthegametv.di.GetAdsMetadataFactory
import com.valnolio.inthegametv.di.IsAllBlockedFactory
import com.valnolio.inthegametv.di.IsAllIncludingPauseAdBlockedFactory
import com.valnolio.inthegametv.di.LoadChannelFactory
import com.valnolio.inthegametv.di.ObserveAnalyticsEventSnapshotsFactory
import com.valnolio.inthegametv.di.ObserveUserSnapshotFactory
import com.valnolio.inthegametv.di.ProcessVariablesFactory
import com.valnolio.inthegametv.di.ReleaseChannelDataFactory
import com.valnolio.inthegametv.di.SetAdsMetadataFactory
import com.valnolio.inthegametv.di.SetAllBlockedForSessionFactory
import com.valnolio.inthegametv.di.SetChannelInfoFactory
import com.valnolio.inthegametv.di.UpdateFlexiFactory
import com.valnolio.inthegametv.di.UpdateLeaderboardSettingsFactory
import com.valnolio.inthegametv.di.VerifyChannelsFactory
import com.valnolio.inthegametv.domain.model.ActivityDetail
import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AnalyticsModule
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.domain.model.AuthResult
import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.model.Session
import com.valnolio.inthegametv.domain.model.UserRole
import com.valnolio.inthegametv.domain.model.UserSnapshot
import com.valnolio.inthegametv.domain.model.logs.BlockAllLog
import com.valnolio.inthegametv.domain.model.logs.CountClockLog
import com.valnolio.inthegametv.domain.model.logs.MemoryUsageData
import com.valnolio.inthegametv.domain.model.logs.MemoryUsageWrapper
import com.valnolio.inthegametv.domain.model.logs.SystemErrorLog
import com.valnolio.inthegametv.domain.useCase.activity.UpdateFlexi
import com.valnolio.inthegametv.domain.useCase.ads.SetAdsMetadata
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.channel.LoadChannel
import com.valnolio.inthegametv.domain.useCase.channel.SetChannelInfo
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLeaderboardSettings
import com.valnolio.inthegametv.domain.useCase.channel.VerifyChannels
import com.valnolio.inthegametv.domain.useCase.user.AuthenticateUseCase
import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMode
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.integration.AutoBlockManager
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.itg.ITGSavedState
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.ActivityUtils
import com.valnolio.inthegametv.utils.DeviceClassifier
import com.valnolio.inthegametv.utils.DeviceInfoExtractor
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.FlexiUtils
import com.valnolio.inthegametv.utils.LazySuspend
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.SwipeGestureListener
import com.valnolio.inthegametv.utils.SwipeListener
import com.valnolio.inthegametv.utils.Translation
import com.valnolio.inthegametv.utils.asUri
import com.valnolio.inthegametv.utils.restoreChildViewStates
import com.valnolio.inthegametv.utils.saveChildViewStates
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Implements SwipeListener so that the touch listener installed by prepareGestures can report taps
 * back here. The constructors differ only in which environment they pass to init and in whether
 * they build an AutoBlockManager.
 */
class ITGOverlayView : LifecycleAwareFrameLayout, SwipeListener {
    /**
     * The host implements these callbacks. Methods with default bodies are optional, and
     * overlayRequestedVideoDuration and overlayRequestedVideoAspectRatio are the only ones that
     * return a value to the overlay.
     */
    interface ITGOverlayListener {
        fun userState(userSnapshot: UserSnapshot)
        fun overlayProducedAnalyticsEvent(eventSnapshot: AnalyticsEventSnapshot)

        /**
         * Returns nothing. updateChannelInfo and initializeITGFromBundle call it when the
         * channel's clocks are not scheduled relative to the init time.
         */
        fun overlayRequestedVideoTime()
        fun overlayRequestedVideoDuration(): Long
        fun overlayRequestedSeekTo(timestampMillis: Long)

        fun overlayRequestedFocus(focusView: View)
        fun overlayReleasedFocus()

        fun overlayRequestedPause()
        fun overlayRequestedPlay()

        fun overlayReceivedDeeplink(customUrl: String)

        fun overlayClosedByUser(type: CloseOption, timestamp: Long)
        fun overlayDidPresentContent(content: ITGContent) {}
        fun overlayDidEndPresentingContent(content: ITGContent) {}
        fun overlayDidTapVideo()

        fun overlayDidShowSidebar()

        fun overlayDidHideSidebar()

        fun overlayClickedUserArea()

        fun overlayRequestedVolumeLevel(volumeLevel: Float) {}
        fun overlayReleasedVolumeLevel() {}

        fun overlayRequestedResizeMode(fit: Boolean) {}
        fun overlayRequestedResetResizeMode() {}

        /**
         * Consulted only when overlayRequestedResizeMode throws IllegalStateException, so that a
         * FIT rect can be corrected from this ratio. A null result skips the correction.
         */
        fun overlayRequestedVideoAspectRatio(): Float?

        fun overlayWillChangeVideoRect(rect: VideoRect, animationDuration: Long) {}
        fun overlayWillResetVideoRect(animationDuration: Long) {}

        fun channelInfoDidLoad(streamUrl: String?) {}
    }

    /**
     * Pixel margins and size copied from a FlexiVideoRect in resizeVideoRect, widened to Double
     * before they go to overlayWillChangeVideoRect.
     */
    data class VideoRect(
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double
    )

    // Current channel load job
    private var loadChannelJob: Job? = null

    /**
     * Set by the full load overload and cleared to empty by the suspend overload. refreshData
     * reuses it for verification.
     */
    internal var channelSlug: String = ""
        private set
    internal var accountId: String = ""
        private set
    /**
     * Sent as foreignId both to authentication and to the channel load request.
     */
    private var userBroadcasterForeignID: String? = null
    /**
     * Holds the virtualChannels passed to load. refreshData substitutes an empty list when it is
     * null.
     */
    private var extraDataSlugs: List<String>? = null

    /**
     * The runtime variables from load. Entries whose value was null are dropped before they are
     * stored here, so this map never holds nulls.
     */
    internal var vars: Map<String, Any> = emptyMap()
        private set
    /**
     * Every callback goes through a safe call. While no listener is set, requests such as video
     * time, pause or focus are simply not delivered, and any events emitted during that time are
     * dropped.
     */
    var listener: ITGOverlayListener? = null

    /**
     * Assigned as the first statement of every constructor, before init runs, so controllers
     * created later can rely on it.
     */
    internal lateinit var binding: ViewItgOverlayBinding

    /**
     * Created on first access. observeEvents collects it in lifecycleScope during init.
     */
    private val sessionStateFlow: StateFlow<Session> by lazy {
        createSessionStateFlow(this)
    }

    /**
     * Set to true once channel details have been applied by updateChannelInfo or
     * initializeITGFromBundle. onAttachedToWindow restarts live handling only when it is true.
     */
    internal var isChannelInitialized = false
    /**
     * Stays true until the first load call. Every later load resets the configuration contents
     * before loading again.
     */
    private var isStarting = true

    /**
     * Each controller below is created on first access by a factory that receives this view.
     * Kotlin's default lazy is synchronized, so each one is built at most once per view.
     */
    internal val configurationController by lazy {
        createConfigurationController(this)
    }
    private val keyController by lazy {
        createKeyController(this)
    }
    internal val interactionController by lazy {
        createInteractionController(this)
    }
    internal val clockController by lazy {
        createClockController(this)
    }
    internal val liveController by lazy {
        createLiveController(this)
    }
    private val pauseAdController by lazy {
        createPauseAdController(this)
    }

    internal val quickLogController by lazy {
        createQuickLogController(this)
    }

    internal val flexiController by lazy {
        createFlexiController(this)
    }
    /**
     * Tracks the running sequence. handleButtonAction stops it before closing a flexi, and
     * currentClockSequenceId reads it.
     */
    internal val sequenceManager: SequenceManager by lazy {
        createSequenceManager()
    }
    internal val popUpController: ITGPopUpController by lazy {
        createPopUpController()
    }

    /**
     * The host-supplied player view. It is held between attachVideoView and detachVideoView, and
     * attachVideoInternal moves it into aspectRatioLayout.
     */
    private var videoView: View? = null
    /**
     * Only the Activity and View constructors can build one, and only on TV devices. Everywhere
     * else it stays null, and the auto-block accessors fall back to defaults.
     */
    internal var autoBlockManager : AutoBlockManager? = null
    /**
     * Returns an empty list when there is no AutoBlockManager.
     */
    fun getAutoBlockDisregard(): List<View> {
        return autoBlockManager?.autoBlockDisregard ?: emptyList()
    }

    /**
     * Ignored when there is no AutoBlockManager, so the value is lost rather than stored for
     * later.
     */
    fun setAutoBlockDisregard(value: List<View>) {
        autoBlockManager?.autoBlockDisregard = value
    }

    /**
     * This property has no backing field. Each get and set builds a new use-case factory and goes
     * to the shared store.
     */
    var adsMetadata: List<AdItemMetadata>
        get() = GetAdsMetadataFactory().invoke(Unit)
        set(value) {
            SetAdsMetadataFactory().invoke(
                SetAdsMetadata.Param(value)
            )
            // Clocks are refreshed only after the store holds the new list, so the refresh works
            // with the updated metadata.
            clockController.initiateRefreshClocks()
        }


    /*
     * Auto block mode
     */
    enum class AutoBlockMode {
        /*
         * Disable auto block on TV
         */
        DISABLED,

        /*
         * Auto block logic active
         */
        AUTO;
    }

    /**
     * Falls back to DISABLED whenever no AutoBlockManager exists, which covers all non-TV devices
     * and every instance built with the first four constructors.
     */
    fun getAutoBlockMode(): AutoBlockMode {
        return autoBlockManager?.autoBlockMode ?: AutoBlockMode.DISABLED
    }

    /**
     * Has no effect without an AutoBlockManager.
     */
    fun setAutoBlockMode(value: AutoBlockMode) {
        autoBlockManager?.autoBlockMode = value
    }

    /**
     * Read from the session store on every access, so the value reflects the latest blockAll call.
     */
    val isBlockedAll: Boolean
        get() = IsAllBlockedFactory().invoke(Unit)

    val isBlockedAllIncludingPauseAd: Boolean
        get() = IsAllIncludingPauseAdBlockedFactory().invoke(Unit)
    /**
     * Logs the request, then stores the pair (block, includingPauseAds) for the session. Blocking
     * also closes everything on screen. Unblocking only clears the flags and does not reopen any
     * content.
     */
    fun blockAll(block: Boolean, includingPauseAds: Boolean) {
        Logger.quickLog(
            BlockAllLog(BlockAllLog.BlockAllLogData(block, includingPauseAds))
        )
        SetAllBlockedForSessionFactory().invoke(Pair(block, includingPauseAds))
        if (block) closeAll()
    }

    /**
     * Consulted on every focusSearch to adjust remote-control navigation between interactions.
     */
    private val focusHelper: ITGFocusHelper by lazy {
        createFocusHelper()
    }

    //region CTORS
    constructor(context: Context) : super(context) {
        // The three standard view constructors always use ITGEnvironment.v2_3 and never build an
        // AutoBlockManager.
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(context), this, true)
        init(ITGEnvironment.v2_3)
        this.autoBlockManager = null
    }

    constructor(context: Context,
                attrs: AttributeSet?) : super(context, attrs) {
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(context), this, true)
        init(ITGEnvironment.v2_3)
        this.autoBlockManager = null

    }


    constructor(context: Context,
                attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(context), this, true)
        init(ITGEnvironment.v2_3)
        this.autoBlockManager = null

    }

    /**
     * Lets the host choose the environment, but still builds no auto-block support.
     */
    constructor(context: Context, itgEnvironment: ITGEnvironment): super(context) {
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(context), this, true)
        init(itgEnvironment)
        this.autoBlockManager = null
    }

    /**
     * On TV, auto-block watches the Activity's content root. On other devices no manager is
     * created.
     */
    constructor(activity: Activity, itgEnvironment: ITGEnvironment): super(activity) {
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(context), this, true)
        init(itgEnvironment)
        // Auto block
        autoBlockManager = if (DeviceUtils.isTV(context)) AutoBlockManager(this, activity.findViewById<View>(android.R.id.content)) else null
    }

    /**
     * Same as the Activity constructor, except that auto-block watches the given view instead of
     * the content root.
     */
    constructor(view: View, itgEnvironment: ITGEnvironment): super(view.context) {
        binding = ViewItgOverlayBinding.inflate(LayoutInflater.from(context), this, true)
        init(itgEnvironment)
        // Auto block
        autoBlockManager = if (DeviceUtils.isTV(context)) AutoBlockManager(this, view) else null
    }
    //endregion

    fun load(
        accountId: String,
        channelSlug: String,
        userBroadcasterForeignID: String? = null,
        virtualChannels: List<String>? = null,
        vars: Map<String, Any?> = emptyMap(),
        savedState: Bundle? = null,
        enableLogs: Boolean = false
    ) {
        // Devices classified as CLASS_A return here before anything is reset, so an earlier load
        // job, its data and its callbacks remain as they were.
        if (DeviceClassifier.classify(DeviceInfoExtractor.extractDeviceMetadata(context)) == DeviceClassifier.DeviceClass.CLASS_A) {
            Log.d("Inthegame", "The current device is considered as week, thus ITG init cannot be possible")
            return
        }

        // The log switch is a setting on LibraryModule rather than on this view.
        LibraryModule.enableLogs = enableLogs
        // Cancels any previous load so that a slow earlier request cannot apply its channel after
        // this one.
        loadChannelJob?.cancel()

        // Releases the shared channel data before the new account and slug are stored.
        initData()
        // Quick logs stay off until channel details decide, in updateChannelInfo or
        // initializeITGFromBundle, whether to observe them again.
        quickLogController.disableQuickLogs()
        this.channelSlug = channelSlug
        this.accountId = accountId
        this.userBroadcasterForeignID = userBroadcasterForeignID
        this.extraDataSlugs = virtualChannels
        // The channel's runtime vars hold no null values
        this.vars = vars.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

        // Removes content from any previous channel before the new load begins.
        closeAll()
        // Log the init parameters and the blocked state once load is called
        executeAsync {
            // Logging runs through executeAsync, so load does not wait for it.
            logLoad(accountId, userBroadcasterForeignID, this@ITGOverlayView)
        }

        // If it's not the first load, reset the configuration to try to reinit.
        if (!isStarting) configurationController.resetContents()
        // Only the first call skips the reset above. Every call after it clears the configuration
        // contents first.
        isStarting = false

        // The saved state is nested: a Bundle under "itgState", which
        // onSaveInstanceState(outState) writes, holds an ITGSavedState under ITG_STATE_KEY. On API
        // 33 and later the typed getter is used. Older levels use a cast, so a value of another
        // type becomes null and loading proceeds as if nothing was saved.
        val itgSavedState = savedState?.getBundle("itgState")?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(ITG_STATE_KEY, ITGSavedState::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>(ITG_STATE_KEY) as? ITGSavedState
            }
        }

        // The job is kept so that a later load, refreshData or stopChannelLoad can cancel it.
        loadChannelJob = loadChannel(itgSavedState, virtualChannels)
        // Installs swipe and tap handling unless the device is in TV mode. Each load installs a
        // fresh listener.
        prepareGestures()
        // Applies the current orientation after every load, not only when the configuration
        // changes.
        configurationController.configureOrientation(resources.configuration, display)
    }

    /**
     * Account-only load that suspends until authentication has returned. It clears channelSlug and
     * authenticates without geo or analytics; the empty slug makes authenticateInternal send the
     * accountId in its place. It starts no channel load, and gestures and orientation are prepared
     * whether or not authentication succeeds.
     */
    suspend fun load(
        accountId: String,
        userBroadcasterForeignID: String? = null,
        enableLogs: Boolean = false
    ) {
        if (DeviceClassifier.classify(DeviceInfoExtractor.extractDeviceMetadata(context)) == DeviceClassifier.DeviceClass.CLASS_A) {
            Log.d("Inthegame", "The current device is considered as week, thus ITG init cannot be possible")
            return
        }

        LibraryModule.enableLogs = enableLogs
        loadChannelJob?.cancel()

        initData()
        quickLogController.disableQuickLogs()
        this.channelSlug = ""
        this.accountId = accountId
        this.userBroadcasterForeignID = userBroadcasterForeignID

        closeAll()
        executeAsync {
            Logger.d(
                this@ITGOverlayView::class.simpleName,
                "load accountId $accountId userBroadcasterForeignID $userBroadcasterForeignID"
            )
        }

        // If it's not the first load, reset the configuration to try to reinit.
        if (!isStarting) configurationController.resetContents()
        isStarting = false

        loadChannelJob?.cancel()
        authenticateInternal(false, false, "")
        prepareGestures()
        configurationController.configureOrientation(resources.configuration, display)
    }

    /**
     * The order of these steps matters. The id comes first, then DI so that the use-case factories
     * work, then data release and the event flows, and finally the memory logging loop.
     */
    private fun init(environment: ITGEnvironment) {
        // Gives the view an id when none was set. The framework saves and restores a view's
        // instance state only when the view has an id, so without one onSaveInstanceState is never
        // called.
        if (id == View.NO_ID) id = generateViewId()
        // DI is initialized with the application context, so it does not hold on to an Activity.
        initDI(environment)
        initData()
        observeEvents()
        observeMemoryStatus()
    }

    /**
     * Loops every 500 ms while the scope is active. Each pass logs system-wide memory and the
     * app's heap headroom, both to the debug log and as a quick log entry.
     */
    private fun observeMemoryStatus() {
        lifecycleScope.launch {
            while (isActive) {
                val mi = ActivityManager.MemoryInfo()
                val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityManager.getMemoryInfo(mi)
                val totalMemory: Long = mi.totalMem
                val memoryInUse: Long = mi.totalMem - mi.availMem
                // Integer arithmetic, with the multiplication done before the division. For
                // example, totalMem of 4096 MB and availMem of 1024 MB give memoryInUse of 3072
                // MB, so 100 × 3072 / 4096 = 75.
                val memoryInUsePercentage = 100 * memoryInUse / totalMemory
                val rs: Runtime = Runtime.getRuntime()
                // Converts the heap in use to MB by dividing bytes by 1024 × 1024. Headroom is the
                // maximum heap in MB minus that figure; for example, a 256 MB maximum with 100 MB
                // in use gives 156.
                val sizeInUse = (rs.totalMemory() - rs.freeMemory()) / (1024 * 1024)
                val availHeapSizeInMB = rs.maxMemory() / (1024 * 1024) - sizeInUse
                val stringBuilder: StringBuilder = StringBuilder()
                // Shifting right by 20 divides by 2^20, which turns a byte count into whole MB.
                stringBuilder.append("total:").append(totalMemory shr 20)
                stringBuilder.append(" free:")
                    .append(mi.availMem shr 20)
                stringBuilder.append(" availHeapSizeInMB:")
                    .append(availHeapSizeInMB)


                stringBuilder.append(" used:")
                    .append(memoryInUse shr 20)
                stringBuilder.append(" ")
                    .append(memoryInUsePercentage)
                stringBuilder.append("%")
                Logger.d("MC_PERF_TEST", stringBuilder.toString())
                // The same text goes to quick logs, wrapped in MemoryUsageData.
                Logger.quickLog(
                    MemoryUsageWrapper(
                        MemoryUsageData(stringBuilder.toString())
                    )
                )
                logMem(context)
                // Besides the isActive check, the delay is where cancellation of lifecycleScope
                // ends the loop.
                delay(500)
            }
        }
    }

    /**
     * Writes a more detailed snapshot than the loop above: runtime heap figures in bytes, PSS
     * figures in KB, and the per-app memory class. availJavaB is clamped so that it is never
     * negative.
     */
    private fun logMem(context: Context) {
        val rt = Runtime.getRuntime()
        val usedJavaB = rt.totalMemory() - rt.freeMemory()
        val maxJavaB = rt.maxMemory()
        val availJavaB = (maxJavaB - usedJavaB).coerceAtLeast(0L)

        val m: Debug.MemoryInfo = Debug.MemoryInfo()
        Debug.getMemoryInfo(m)

        // Debug.MemoryInfo.memoryStats reports values as KB strings. A missing or non-numeric key
        // falls back to the matching PSS field, and graphics falls back to 0. The KB values are
        // divided by 1024 below to give MB.
        val javaKb   = m.memoryStats["summary.java-heap"]?.toLongOrNull() ?: m.dalvikPss.toLong()
        val nativeKb = m.memoryStats["summary.native-heap"]?.toLongOrNull() ?: m.nativePss.toLong()
        val gfxKb    = m.memoryStats["summary.graphics"]?.toLongOrNull() ?: 0L
        val totalKb  = m.memoryStats["summary.total-pss"]?.toLongOrNull() ?: m.totalPss.toLong()

        // Uses the typed getSystemService(Class) variant rather than a cast of the service name.
        val am = context.getSystemService(ActivityManager::class.java)
        val memClassMb = am.memoryClass          // normal per-app limit
        val largeClassMb = am.largeMemoryClass   // large (if app is manifest large-heap)
        val lowRam = am.isLowRamDevice

        val msg = """
        Java heap used: ${usedJavaB / (1024 * 1024)} MB
        Java heap max : ${maxJavaB / (1024 * 1024)} MB
        Java heap ~avail: ${availJavaB / (1024 * 1024)} MB
        PSS: java=${javaKb/1024} MB, native=${nativeKb/1024} MB, graphics=${gfxKb/1024} MB, total=${totalKb/1024} MB
        memClass=${memClassMb} MB, largeClass=${largeClassMb} MB, lowRam=$lowRam
        pid=${Process.myPid()}
        """.trimIndent()

        Logger.d("Mem", msg)
    }

    private fun initDI(environment: ITGEnvironment) {
        LibraryModule.initializeDI(context.applicationContext, environment)
    }

    /**
     * Clears the channel data held in the shared store. init and both load overloads call it
     * before they set new fields.
     */
    private fun initData() {
        ReleaseChannelDataFactory().invoke(Unit)
    }

    /**
     * Only Resource.Success values are forwarded; Failure and Loading emissions are dropped. The
     * listener is read at each emission, so a listener set after init still receives later events.
     */
    private fun observeEvents() {
        // We need to observe events from the data source in order to pass them to the
        // host app using the listener
        ObserveAnalyticsEventSnapshotsFactory().invoke(Unit)
            .mapNotNull { (it as? Resource.Success)?.value }
            .onEach {
                listener?.overlayProducedAnalyticsEvent(it)
            }
            .launchIn(lifecycleScope)
        ObserveUserSnapshotFactory().invoke(Unit)
            .mapNotNull { (it as? Resource.Success)?.value }
            .onEach {
                listener?.userState(it)
            }
            .launchIn(lifecycleScope)
        // Collects the session flow in lifecycleScope. Its values are not used here.
        sessionStateFlow.launchIn(lifecycleScope)
    }

    /**
     * Returns without touch handling when no UiModeManager is available. In TV mode no touch
     * listener is set, and input arrives through dispatchKeyEvent instead.
     */
    internal fun prepareGestures() {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            ?: return
        if (uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION) {
            setOnTouchListener(SwipeGestureListener(this))
        }
    }

    /**
     * Returns the Job that callers store in loadChannelJob. Live handling is closed before the new
     * channel is verified. The same LazySuspend instance is invoked here to get the slug and is
     * then handed to loadChannelAuthenticated.
     */
    internal fun loadChannel(
        savedState: ITGSavedState? = null,
        extraDataSlugs: List<String>? = null
    ) = lifecycleScope.launch {
        liveController.close()
        val loadChannelResultLazySuspend = LazySuspend {
            LoadChannelResult(this@ITGOverlayView, extraDataSlugs)()
        }

        // Login / register analytics are only sent when there's no saved state
        val verifyResult = loadChannelResultLazySuspend.invoke()
        // Authenticates with geo enabled. Login and register analytics are sent only when there is
        // no saved state, and a missing verified slug becomes an empty string.
        authenticate(
            savedState == null,
            verifyResult.channelSlug ?: ""

        ) {
            loadChannelAuthenticated(savedState, loadChannelResultLazySuspend)
        }
    }

    /**
     * Also clears the reference, so a later cancel call finds nothing to cancel.
     */
    internal fun stopChannelLoad() {
        loadChannelJob?.cancel()
        loadChannelJob = null
    }

    fun isDisplayingPopup(): Boolean {
        return interactionController.isDisplayingPopup()
    }

    fun handleBackPressIfNeeded(): Boolean {
        return keyController.handleBackPressIfNeeded()
    }

    /**
     * The key controller gets the first chance at the event. When it consumes the event, the
     * framework's normal dispatch never sees it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return keyController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
    }

    /**
     * Searches only inside aspectRatioLayout, which holds the attached video view.
     */
    internal fun findVideoViewFocus(): View? {
        return binding.aspectRatioLayout.findFocus()
    }

    /**
     * Null unless the current sequence was started by a clock.
     */
    internal val currentClockSequenceId: String?
        get() = if (sequenceManager.initiatedByClock) sequenceManager.getCurrentSequenceId() else null


    /**
     * onAuthenticated runs only when authentication succeeded. On failure the reason has already
     * been logged and the function returns without loading anything.
     */
    private suspend fun authenticate(
        sendAnalytics: Boolean = true,
        channelSlug: String,
        onAuthenticated: suspend () -> Unit
    ) {
        val successAuth = authenticateInternal(
            true,
            sendAnalytics,
            channelSlug
        )
        if (!successAuth) return
        onAuthenticated()
    }

    /**
     * Returns true only for AuthResult.Login or AuthResult.Registered. An AuthResult.Error, a
     * Resource.Failure or a Resource.Loading all give false.
     */
    private suspend fun authenticateInternal(
        enableGeo: Boolean,
        sendAnalytics: Boolean = true,
        channelSlug: String
    ): Boolean {
        var auth = false

        // takeIf gives accountId only when channelSlug is empty, and the elvis operator keeps
        // channelSlug otherwise. For example, "" with account "acc1" sends "acc1", while "news"
        // sends "news".
        val result = AuthenticateUseCaseFactory().invoke(
            AuthenticateUseCase.AuthenticateParam(
                accountId = accountId,
                channelSlug = this.accountId.takeIf { channelSlug.isEmpty() } ?: channelSlug,
                userInitialName = "",
                foreignId = userBroadcasterForeignID,
                avatarUrl = null,
                email = null,
                phone = null,
                userRole = UserRole.USER,
                enableGeo = enableGeo
            )
        )
        when (result) {
            is Resource.Success -> {
                when (val value = result.value) {
                    is AuthResult.Error -> {
                        Logger.d(
                            this::class.simpleName,
                            "authenticate, network error=" + value.ex.message
                        )
                    }
                    AuthResult.Login -> {
                        auth = true
                        // The success log goes through executeAsync and is not awaited.
                        logAuthSuccessful(value)
                        if (sendAnalytics) {
                            sendAnalyticsEventSimple(
                                "login",
                                AnalyticsModule.LOGIN,
                                channelSlug
                            )
                        }
                    }
                    AuthResult.Registered -> {
                        auth = true
                        logAuthSuccessful(value)
                        if (sendAnalytics) {
                            sendAnalyticsEventSimple(
                                "register",
                                AnalyticsModule.REGISTER,
                                channelSlug
                            )
                        }
                    }
                }
            }
            is Resource.Failure -> {
                Logger.d(
                    this::class.simpleName,
                    "authenticate, error=" + result.throwable.message
                )
            }
            is Resource.Loading -> {}
        }

        return auth
    }

    private fun logAuthSuccessful(authResult: AuthResult) = executeAsync {
        AuthSuccessfulLogger(authResult)()
    }

    /**
     * Collects the LoadChannel flow in lifecycleScope. Every Success emission logs its clock count
     * and applies the channel; any other emission, Loading included, is logged as a failure.
     * Screen size comes from the hosting Activity when one is found, otherwise from this view's
     * own width and height, which are 0 before layout.
     */
    internal fun getChannelInfo(
        isRefresh: Boolean = false,
        channelSlug: String,
        verifiedChannelSlug: String,
        extraDataSlugs: List<String>? = null,
        verifiedExtraDataSlugs: List<String>? = null,
        vars: Map<String, Any> = emptyMap()
    ) {
        Logger.d(this::class.simpleName, "getChannelInfo channel $channelSlug")
        LoadChannelFactory().invoke(
            LoadChannel.LoadChannelParams(
                accountId = accountId,
                channelSlug = channelSlug,
                isRefresh = isRefresh,
                extraDataSlugs = extraDataSlugs,
                verifiedExtraDataSlugs = verifiedExtraDataSlugs,
                screenWidth = ActivityUtils.getActivity(context)?.let { DeviceUtils.getScreenWidth(it) } ?: width,
                screenHeight = ActivityUtils.getActivity(context)?.let { DeviceUtils.getScreenHeight(it) } ?: height,
                foreignId = userBroadcasterForeignID,
                vars = vars,
                verifiedChannelSlug = verifiedChannelSlug
            )
        ).onEach { resource ->
            if (resource is Resource.Success) {
                // A channel with no clocks list counts as 0.
                val size = resource.value.channelDetails.clocks?.size ?: 0
                Logger.quickLog(
                    CountClockLog(
                        CountClockLog.CountClockLogData(size)
                    )
                )
                // Each Success emission starts its own update coroutine, so a flow that emits
                // twice applies the details twice.
                updateChannelInfo(resource.value.channelDetails, isRefresh)
            } else {
                Logger.e(this::class.simpleName, "Failed to get channel info")
            }
        }.launchIn(lifecycleScope)
    }

    /**
     * Applies channel details step by step: quick logs, scheduling mode, SDK enablement, the
     * initialized flag, the host callback, the time source, live handling, text direction and
     * clocks. Any exception stops the remaining steps, is printed and is sent as a SystemErrorLog
     * instead of reaching the caller.
     */
    private fun updateChannelInfo(
        channelDetails: ChannelDetails,
        isRefresh: Boolean
    ) = lifecycleScope.launch {
        try {
            Logger.d(
                this@ITGOverlayView::class.simpleName,
                "updateChannelInfo overlayRequestedVideoTime"
            )
            if (channelDetails.shouldShowQuickLogs()) {
                quickLogController.observeQuickLogs()
            } else {
                quickLogController.disableQuickLogs()
            }
            // The scheduling mode must be set before refreshClocks below reads it.
            clockController.scheduleRelativeToInit = channelDetails.scheduleRelativeToInit

            configurationController.initializeSDKEnabled()
            isChannelInitialized = true
            processMediaMetadata(channelDetails)
            // With absolute scheduling the host is asked for the video time. With relative
            // scheduling the channel's init time becomes the clock base instead.
            if (!channelDetails.scheduleRelativeToInit) {
                listener?.overlayRequestedVideoTime()
            } else {
                clockController.initializeTime = channelDetails.initTime
            }
            liveController.initLiveIfNeededAsync(context, accountId, channelDetails)

            val isRtl = channelDetails.isRtl
            Translation.setRTL(isRtl)
            // Mirrors the RTL flag in the view's layout direction so that child layouts follow the
            // channel language.
            layoutDirection = if (isRtl) {
                LAYOUT_DIRECTION_RTL
            } else {
                LAYOUT_DIRECTION_LTR
            }
            // The first load with absolute scheduling only logs here and does not refresh clocks.
            // Refreshes, and any load with relative scheduling, refresh the clocks at once.
            if (!isRefresh && !channelDetails.scheduleRelativeToInit) {
                Logger.d(
                    this@ITGOverlayView::class.simpleName,
                    "updateChannelInfo scheduleContent " + clockController.initialVideoTime
                )
            } else {
                clockController.refreshClocks()
            }
            Logger.d(this@ITGOverlayView::class.simpleName, "Got channel info")
        } catch (ex: Exception) {
            // Catches only Exception. Errors that are not Exceptions still propagate out of the
            // coroutine.
            ex.printStackTrace()
            Logger.quickLog(
                SystemErrorLog(
                    SystemErrorLog.ErrorData(ex.stackTraceToString())
                )
            )
        }
    }

    /**
     * The stream URL may be null, and it is passed on unchanged.
     */
    private fun processMediaMetadata(channelDetails: ChannelDetails) {
        listener?.channelInfoDidLoad(channelDetails.streamUrl)
    }

    /**
     * Optionally stops the sequence and closes the open flexi, waits the animation delay, then
     * dispatches on the action type. URL and message texts pass through ProcessVariables first.
     * Action types not listed here are ignored.
     */
    internal suspend fun handleButtonAction(
        initiatorId: String,
        buttonAction: ButtonAction,
        animationDelay: Long = 0,
        closeFlexiIfAny: Boolean = false
    ) {
        // The sequence is stopped before the flexi is closed, only when a flexi exists and the
        // caller asked for it.
        if (flexiController.hasFlexi && closeFlexiIfAny) {
            sequenceManager.stopSequence()
            flexiController.closeCurrentFlexi(true)
        }
        // A delay of zero or below skips the suspension entirely.
        if (animationDelay > 0)
            delay(animationDelay)

        if (buttonAction is ButtonAction.CustomUrl) {
            val finalDestination  = ProcessVariablesFactory().invoke(
                ProcessVariables.Param(
                    buttonAction.customUrl
                )
            )
            // The deeplink runs in its own coroutine, so this function returns without waiting for
            // it.
            handleDeeplinkIfPossible(
                initiatorId,
                finalDestination
            )
        } else if (buttonAction is ButtonAction.CustomMessage) {
            val finalDestination  = ProcessVariablesFactory().invoke(
                ProcessVariables.Param(
                    buttonAction.message
                )
            )
            handleCustomMessage(finalDestination)
        } else if (buttonAction is ButtonAction.ControlPlayback) {
            executeSeek(buttonAction.timestamp)
        } else if (buttonAction is ButtonAction.RepeatPreviousQuestion) {
            clockController.repeatPreviousClockQuestion(buttonAction.currentClockSequenceId)
        } else if (buttonAction is ButtonAction.OpenActivity) {
            displayCustomAction(
                buttonAction
            )
        }
    }

    /**
     * Shows the chosen activity with pause enabled, without closing after answering and without
     * hiding answered items. activityTime and feedbackTime are converted with toInt.
     */
    private fun displayCustomAction(buttonAction: ButtonAction.OpenActivity) =
        lifecycleScope.launch {
            interactionController.displayInteraction(
                id = buttonAction.id,
                type = buttonAction.type,
                options = InteractionOptions(
                    time = buttonAction.activityTime.toInt(),
                    pause = true,
                    closeAfter = false,
                    hideAnswered = false,
                    feedbackTime = buttonAction.feedbackTime?.toInt(),
                    interactionMetadata = buttonAction.interactionMetadata
                )
            )
        }


    /**
     * The seek runs in a separate coroutine and is not awaited.
     */
    private fun executeSeek(timestamp: Long) = lifecycleScope.launch {
        seekTo(timestamp)
    }

    private fun handleDeeplinkIfPossible(initiatorId: String, customUrl: String) = lifecycleScope.launch {
        handleDeeplink(customUrl, initiatorId)
    }

    /**
     * Passes the processed message text to the host through overlayReceivedDeeplink, the same
     * callback used for deeplinks.
     */
    private fun handleCustomMessage(customUrl: String) {
        listener?.overlayReceivedDeeplink(customUrl)
    }

    /**
     * Opens the URI with ACTION_VIEW. When no app can handle it, the ActivityNotFoundException is
     * printed and swallowed; other exceptions propagate.
     */
    internal fun redirectUrl(customUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW, customUrl.asUri())
        try {
            ContextCompat.startActivity(context, intent, null)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    /**
     * Sends a module-level event with no module id, submodule or interaction metadata, as used for
     * login and register.
     */
    private fun sendAnalyticsEventSimple(
        eventType: String,
        module: AnalyticsModule,
        channelSlug: String
    ) {
        Logger.d(this::class.simpleName, "sendAnalyticsEventSimple $eventType")
        sendAnalyticsEvent(
            AnalyticsInfo(
                module = module,
                moduleId = null,
                submodule = null,
                interactionMetadata = null
            ),
            eventType,
            channelSlug
        )
    }

    /**
     * Fire-and-forget: returns the launched Job, and an empty channelSlug is the default.
     */
    internal fun sendAnalyticsEvent(
        info: AnalyticsInfo,
        type: String,
        channelSlug: String = ""
    ) = lifecycleScope.launch {
        sendAnalytics(
            info,
            type,
            channelSlug
        )
    }

    /**
     * Stores the leaderboard sorting and mode through the use case and returns after it completes.
     */
    internal suspend fun updateInfo(sortingType: SortingType, leaderboardMode: LeaderboardMode) {
        UpdateLeaderboardSettingsFactory().invoke(UpdateLeaderboardSettings.UpdateLeaderboardSettingsParam(sortingType, leaderboardMode))

    }


    /**
     * Live handling is closed on every detach. onAttachedToWindow restarts it only if a channel
     * has been initialized.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        liveController.close()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The configuration is initialized on every attach, using the current resources and
        // display.
        configurationController.initConfiguration(resources.configuration, display)
        lifecycleScope.launch {
            if (isChannelInitialized) {
                // Uses the channel info already held in the store. When none is present, live
                // handling is not restarted.
                FetchChannelInfoFactory().invoke(Unit)?.let {
                    liveController.initLiveIfNeeded(context, accountId, it)
                }
            }
        }
    }

    /**
     * Only asks the host to change the volume; the overlay never sets the volume itself.
     */
    internal fun changeSound(soundLevel: Float) {
        listener?.overlayRequestedVolumeLevel(soundLevel)
    }

    internal fun undoChangeSound() {
        listener?.overlayReleasedVolumeLevel()
    }

    /**
     * Tells the listener the target rect first, so the host sees it before any aspect-ratio
     * correction made by requestResizeModeChangeSafely. It then animates the first child of
     * videoContainer. For example, a 1920×1080 view with a rect at x 100, y 50, width 960, height
     * 540 scales by 0.5 on both axes and moves its top-left corner to (100, 50).
     */
    internal fun resizeVideoRect(
        flexiVideoRect: FlexiVideoRect,
        flexiVideoMode: FlexiVideoMode,
        overlapVideoRect: Boolean,
        animationDuration: Long
    ) {
        Logger.d(this::class.simpleName,
            "resizeVideoRect overlapVideoRect $overlapVideoRect flexiVideoRect $flexiVideoRect")
        listener?.overlayWillChangeVideoRect(
            VideoRect(
                x = flexiVideoRect.xMarginPixels.toDouble(),
                y = flexiVideoRect.yMarginPixels.toDouble(),
                width = flexiVideoRect.widthPixels.toDouble(),
                height = flexiVideoRect.heightPixels.toDouble()
            ),
            animationDuration
        )
        // Resets the first child of aspectRatioLayout to fill its parent, centered, before the
        // resize mode is applied.
        val tempLayout = binding.aspectRatioLayout.children.firstOrNull()
        tempLayout?.apply {
            val frameLayoutParams = this.layoutParams as FrameLayout.LayoutParams
            frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            frameLayoutParams.gravity = Gravity.CENTER
            layoutParams = frameLayoutParams
        }

        requestResizeModeChangeSafely(flexiVideoMode, flexiVideoRect)

        // Only the first child of videoContainer is animated. When the container is empty, nothing
        // is moved, although the listener has already been told.
        val videoView: View = binding.videoContainer.children.firstOrNull() ?: return

        // Clears any legacy View Animation before the property animation starts.
        videoView.clearAnimation()
        // Ensure flexi is above the video
        if (overlapVideoRect) {
            // Raises the flexi's elevation so that it draws above the video. Neither this function
            // nor undoResizeVideoRect lowers it again.
            binding.flexi.translationZ = 1f
        }
        // With the pivot at the top-left corner, scaling keeps that corner fixed, so the
        // translations equal the rect's margins.
        videoView.pivotX = 0f
        videoView.pivotY = 0f
        Logger.d(this::class.simpleName, "resizeVideoRect videoView.width ${videoView.width} videoView.height ${videoView.height}")

        val videoViewWidth: Int = videoView.width
        val videoViewHeight: Int = videoView.height
        // Before layout the view measures 0, which would divide by zero in the scale factors, so
        // the animation is skipped in that case.
        if (videoViewWidth > 0 && videoViewHeight > 0) {
            videoView.animate().apply {
                translationX(flexiVideoRect.xMarginPixels.toFloat())
                translationY(flexiVideoRect.yMarginPixels.toFloat())
                scaleX(flexiVideoRect.widthPixels.toFloat() / videoViewWidth.toFloat())
                scaleY(flexiVideoRect.heightPixels.toFloat() / videoViewHeight.toFloat())
            }.apply {
                duration = animationDuration
            }
        }
    }

    /**
     * Undoes a resize. A view that is or contains a SurfaceView and has been translated is reset
     * immediately, and the listener is given a duration of 0. Any other view animates back to
     * identity, and only when its scale or translation is not already identity. A SurfaceView that
     * is scaled but not translated therefore takes the animated path.
     */
    internal fun undoResizeVideoRect(animationDuration: Long) {
        Logger.d(this::class.simpleName, "undoResizeVideoRect")

        val videoView: View = binding.videoContainer.children.firstOrNull() ?: return

        requestResetResizeModeChangeSafely()

        // Cancels only a legacy View Animation. Property animations are replaced by the animate()
        // call below.
        videoView.animation?.cancel()
        if (isSurfaceView(videoView) && (videoView.translationX != 0f || videoView.translationY != 0f)) {
            listener?.overlayWillResetVideoRect(animationDuration = 0)
            videoView.apply {
                translationX = 0f
                translationY = 0f
                scaleX = 1f
                scaleY = 1f
            }
        } else {
            if (videoView.scaleY != 1f || videoView.scaleX != 1f || videoView.translationX != 0f || videoView.translationY != 0f) {
                Logger.d(this::class.simpleName, "animate scaleX and scaleY")
                listener?.overlayWillResetVideoRect(animationDuration = animationDuration)
                videoView.animate().apply {
                    translationX(0f)
                    translationY(0f)
                    scaleX(1f)
                    scaleY(1f)
                }.apply {
                    duration = animationDuration
                }
            }
        }
    }

    /**
     * Searches depth-first. Children are examined only when the view has a View parent. For
     * example, a FrameLayout wrapping a SurfaceView counts as a SurfaceView.
     */
    private fun isSurfaceView(view: View): Boolean {
        if (view is SurfaceView) {
            return true
        }
        val viewGroupChildren = (view as? ViewGroup)?.children?.toList()

        if (view.parent is View && viewGroupChildren != null) {
            for (childView in viewGroupChildren) {
                if (isSurfaceView(childView)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Note: the host app's resize mode handling may throw an IllegalStateException,
     * e.g. when the player is accessed on the wrong thread. In that case the video
     * aspect ratio is used to correct the rect instead.
     */
    private fun requestResizeModeChangeSafely(
        flexiVideoMode: FlexiVideoMode,
        flexiVideoRect: FlexiVideoRect
    ) {
        // processAspectRatio changes the passed rect in place, so the animation in resizeVideoRect
        // uses the corrected values. Only FIT mode is corrected. Exceptions other than
        // IllegalStateException propagate to the caller.
        try {
            listener?.overlayRequestedResizeMode(flexiVideoMode == FlexiVideoMode.FIT)
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
            listener?.overlayRequestedVideoAspectRatio()?.let {
                if (flexiVideoMode == FlexiVideoMode.FIT) {
                    flexiVideoRect.processAspectRatio(it)
                    Logger.d(this::class.simpleName,
                        "resizeVideoRect aspectRatio $it corrected $flexiVideoRect")
                }
            }
        }
    }

    /**
     * As with the resize request, only an IllegalStateException from the host is caught.
     */
    private fun requestResetResizeModeChangeSafely() {
        try {
            listener?.overlayRequestedResetResizeMode()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
    }

    /**
     * Swipes in every direction are ignored. Only taps reach the host.
     */
    override fun onSwipeUp() {
    }

    override fun onSwipeRight() {
    }

    override fun onSwipeDown() {
    }

    override fun onSwipeLeft() {
    }

    override fun onTap() {
        listener?.overlayDidTapVideo()
    }

    /**
     * The tap area spans the full width. Its height is 0 in portrait and the full view height
     * otherwise.
     */
    override fun getTapAreaWidth(): Int {
        return width
    }

    override fun getTapAreaHeight(): Int {
        return if (configurationController.isPortrait()) 0 else height
    }

    /**
     * No restricted areas exist, and a new empty list is returned on every call.
     */
    override fun getRestrictedAreas(): MutableList<SwipeGestureListener.RestrictedArea> {
        return mutableListOf()
    }

    // Try to insert channelDetails from current ITG Saved State
    internal fun initializeITGFromBundle(channelDetails: ChannelDetails, raiseCallback: Boolean) {
        // Applies saved channel details in much the same way as updateChannelInfo, with these
        // differences: it writes the details to the store itself, raises channelInfoDidLoad only
        // on request, does not initialize SDK enablement, always refreshes clocks, and has no
        // try/catch, so exceptions reach the caller.
        clockController.scheduleRelativeToInit = channelDetails.scheduleRelativeToInit
        if (channelDetails.shouldShowQuickLogs()) {
            quickLogController.observeQuickLogs()
        } else {
            quickLogController.disableQuickLogs()
        }
        if (raiseCallback) {
            processMediaMetadata(channelDetails)
        }
        SetChannelInfoFactory().invoke(SetChannelInfo.Param(channelDetails))
        isChannelInitialized = true
        if (!channelDetails.scheduleRelativeToInit) {
            listener?.overlayRequestedVideoTime()
        } else {
            clockController.initializeTime = channelDetails.initTime
        }
        liveController.initLiveIfNeededAsync(context, accountId, channelDetails)

        val isRtl = channelDetails.isRtl
        Translation.setRTL(isRtl)
        layoutDirection = if (isRtl) {
            LAYOUT_DIRECTION_RTL
        } else {
            LAYOUT_DIRECTION_LTR
        }
        clockController.refreshClocks()
    }

    /**
     * Its result is what onSaveInstanceState(outState) stores under "itgState", and load reads it
     * back from there.
     */
    fun saveState(): Bundle {
        return configurationController.saveState()
    }


    /**
     * Returns the Job so that the host can cancel it or wait on it. The interaction pauses
     * playback, and its metadata marks "app" as the parent.
     */
    fun injectActivity(activityDetail: ActivityDetail): Job {
        return lifecycleScope.launch {
            interactionController.displayInteraction(
                id = activityDetail.activityId,
                type = activityDetail.activityType,
                options = InteractionOptions(
                    time = activityDetail.timeToStay,
                    pause = true,
                    closeAfter = false,
                    hideAnswered = false,
                    feedbackTime = activityDetail.feedbackTime,
                    interactionMetadata = InteractionMetadata(
                        parent = "app"
                    )
                )
            )
        }
    }


    /**
     * Returns at once. Fetching and display happen inside executeAsync.
     */
    fun injectFlexi(flexiUrl: URL) {
        executeAsync {
            injectFlexiFromUrl(flexiUrl)
        }
    }

    /**
     * Returns at once. Parsing and display happen inside executeAsync.
     */
    fun injectFlexi(flexiJson: String) {
        executeAsync {
            injectFlexiInternal(flexiJson)
        }
    }
    
    /**
     * JSON that fails to parse returns silently. The id is derived from the JSON text by
     * FlexiUtils.genId. The flexi is stored first and then displayed by that id.
     */
    internal suspend fun injectFlexiInternal(flexiJson: String) {
        val flexiModel = FlexiUtils.parseFlexi(flexiJson) ?: return
        val flexiId = FlexiUtils.genId(flexiJson)


        // Store it as an external flexi
        val flexi = Flexi(flexiModel, flexiId, flexiId, null, 0)
        UpdateFlexiFactory().invoke(
            UpdateFlexi.Param(
                flexi
            )
        )
        interactionController.displayInteraction(
            id = flexi.id,
            type = "FLEXI".lowercase(Locale.ROOT),
            options = InteractionOptions(
                time = 0,
                pause = true,
                closeAfter = false,
                hideAnswered = false,
                feedbackTime = null,
                animationOptions = flexi.flexiModel.launch?.animations?.let {
                    // Uses the animations from the flexi's launch block when present, and the
                    // default options otherwise.
                    AnimationOptions.toAnimationOptions(it)
                } ?: AnimationOptions.getDefault()
            )
        )
    }

    fun closeFlexi() {
        // If the SDK is disabled no flexi is shown, there's no need to close
        if (!configurationController.isSDKEnabled()) return
        // Closes only the current flexi, not popups or other content.
        flexiController.closeCurrentFlexi()
    }

    fun closePopup() {
        // If the SDK is disabled no popup is shown, there's no need to close
        if (!configurationController.isSDKEnabled()) return
        // Closes only the current popup.
        popUpController.closeCurrentPopUp()
    }


    fun onStart() {
        configurationController.onStart()
    }

    /**
     * Replaces any running load with a refresh that verifies the stored slugs directly, not
     * lazily. It then authenticates with geo and analytics enabled, so a login or register event
     * is sent on every successful refresh before the verified channels are applied.
     */
    fun refreshData() {
        loadChannelJob?.cancel()
        quickLogController.disableQuickLogs()

        loadChannelJob = lifecycleScope.launch {
            Logger.d(
                this::class.simpleName, "Data refresh"
            )
            val verifyResult = VerifyChannelsFactory().invoke(
                VerifyChannels.Param(
                    accountId,
                    channelSlug,
                    extraDataSlugs ?: listOf()
                )
            )
            authenticate(
                channelSlug = verifyResult.channelSlug ?: ""
            ) {
                updateFromVerifiedChannels(verifyResult)
            }
        }
    }

    fun getAnyFocusableInteraction(): Boolean {
        // If current flexi or popup could be focusable ...
        return configurationController.isSDKEnabled() && (flexiController.isFlexiFocusable() || isDisplayingPopup())
    }

    /**
     * Lets the host ask in advance whether the key controller would take an event; a null event is
     * passed through unchanged.
     */
    fun isKeyEventConsumable(event: KeyEvent?): Boolean {
        return keyController.isKeyEventConsumable(event)
    }

    /**
     * These lifecycle forwards keep the configuration controller's state current. videoPaused and
     * videoPlaying consult its isStopped and isPaused flags.
     */
    fun onCreate() {
        configurationController.onCreate()
    }

    fun onResume() {
        configurationController.onResume()
    }

    fun onPause() {
        configurationController.onPause()
    }

    fun onStop() {
        configurationController.onStop()
    }

    fun onDestroy() {
        configurationController.onDestroy()
    }

    fun onDestroyView() {
        configurationController.onDestroyView()
    }

    /**
     * Stores the view, then moves it into aspectRatioLayout. Passing null only clears the layout.
     */
    fun attachVideoView(videoView: View?) {
        this.videoView = videoView
        attachVideoInternal()
    }

    /**
     * Drops the reference and empties aspectRatioLayout.
     */
    fun detachVideoView() {
        this.videoView = null
        detachVideoInternal()
    }

    override fun onSaveInstanceState(): Parcelable? {
        super.onSaveInstanceState()
        // Packs the super state and the child states into one Bundle. onRestoreInstanceState reads
        // both back under the same keys.
        val bundle = Bundle()
        bundle.putParcelable(SUPER_STATE_KEY, super.onSaveInstanceState())
        // Child states travel inside this bundle because dispatchSaveInstanceState below freezes
        // only this view and not its children.
        bundle.putSparseParcelableArray(SPARSE_STATE_KEY, saveChildViewStates())
        return bundle
    }

    /**
     * The host must call this from its own state saving. load looks for the same "itgState" key.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putBundle(
            "itgState",
            saveState()
        )
    }

    /**
     * A Bundle is unpacked into child states and the super state. Any other state is passed to
     * super unchanged.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        val parcelableState =
            if (state is Bundle) {
                val savedState =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        state.getSparseParcelableArray(SPARSE_STATE_KEY, Parcelable::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        state.getSparseParcelableArray<Parcelable>(SPARSE_STATE_KEY)
                    }
                savedState?.let {
                    restoreChildViewStates(it)
                }

                // The super state is read with the untyped getter on every API level.
                @Suppress("DEPRECATION")
                state.getParcelable<Parcelable>(SUPER_STATE_KEY)
            } else {
                state
            }
        super.onRestoreInstanceState(parcelableState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies orientation on every configuration change, using the new configuration.
        configurationController.configureOrientation(newConfig, display)
    }

    /**
     * The video was paused
     */
    fun videoPaused(time : Long, initiatedBySDK : Boolean, playWhenReady: Boolean) {
        // Pause-ad handling is skipped while the configuration is stopped or paused. Clocks are
        // told of the pause in every case.
        if (!configurationController.isStopped && !configurationController.isPaused) {
            pauseAdController.videoPaused(initiatedBySDK, playWhenReady)
        }
        clockController.videoPaused(time)
    }

    /**
     * Only clocks react to a seek.
     */
    fun videoSought(time : Long) {
        clockController.videoSought(
            time = time
        )
    }

    /**
     * Player is playing
     */
    fun videoPlaying(time : Long, initiatedBySDK : Boolean) {
        // Mirrors videoPaused: pause ads are skipped while stopped or paused, and clocks are
        // always updated.
        if (!configurationController.isStopped && !configurationController.isPaused) {
            pauseAdController.videoPlaying(initiatedBySDK)
        }
        clockController.videoPlaying(time)
    }

    /**
     * Live mode is handled by the live controller alone.
     */
    fun setLiveMode(enabled: Boolean) {
        liveController.setLiveMode(enabled)
    }

    /**
     * Reports what the interaction controller is currently showing.
     */
    fun currentContent(): List<ITGContent> {
        return interactionController.currentContent()
    }

    /**
     * Both load overloads and blockAll(true) call this before their own work.
     */
    fun closeAll() {
        interactionController.closeAll()
    }

    /**
     * Freezes only this view's own state, so children are not saved under their own ids. Their
     * states are stored by onSaveInstanceState instead.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    /**
     * Matches the save side: children are restored from the bundle in onRestoreInstanceState
     * rather than by id.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    /**
     * Always empties aspectRatioLayout first, even when no video view is set. The video is removed
     * from its old parent because addView throws IllegalStateException for a view that already has
     * one.
     */
    internal fun attachVideoInternal() {
        val videoView = videoView
        binding.aspectRatioLayout.removeAllViews()
        if (videoView != null) {
            videoView.parent?.let { (it as? ViewGroup)?.removeView(videoView) }
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The desired params are set on the layout and on the video view together, both as
            // MATCH_PARENT.
            binding.aspectRatioLayout.setDesiredLayoutParams(layoutParams)
            videoView.layoutParams = layoutParams
            binding.aspectRatioLayout.addView(videoView)
        }
    }


    private fun detachVideoInternal() {
        // Detaches the video without touching any animation state left on it.
        binding.aspectRatioLayout.removeAllViews()
    }


    // When navigating between interactions
    // using Remote Control
    override fun focusSearch(focused: View?, direction: Int): View? {
        // The framework's candidate is computed first, and the helper may replace it when moving
        // between interactions.
        val nextFocus = super.focusSearch(focused, direction)
        return focusHelper.focusSearch(focused, direction, nextFocus)
    }

    companion object {
        /**
         * Keys inside the Bundle that onSaveInstanceState returns.
         */
        private const val SUPER_STATE_KEY = "SUPER_STATE_KEY"
        private const val SPARSE_STATE_KEY = "SPARSE_STATE_KEY"
        /**
         * Public key. load reads the ITGSavedState under it inside the "itgState" bundle.
         */
        const val ITG_STATE_KEY = "ITG_STATE_KEY"
    }
}

/**
 * Factories used by the lazy properties. Each one hands this view to a provider or initializer and
 * invokes it.
 */
internal fun createSessionStateFlow(view: ITGOverlayView) = SessionStateFlowProvider(view)()
internal fun createConfigurationController(view: ITGOverlayView) = view.createConfigurationController()
internal fun createKeyController(view: ITGOverlayView) = KeyControllerProvider(view)()
internal fun createInteractionController(view: ITGOverlayView) = InteractionControllerProvider(view)()
internal fun createClockController(view: ITGOverlayView) = view.createClockController()
internal fun createLiveController(view: ITGOverlayView) = LiveInjectionControllerProvider(view)()
internal fun createPauseAdController(view: ITGOverlayView) = PauseAdControllerProvider(view)()
internal fun createQuickLogController(view: ITGOverlayView) = QuickLogControllerProvider(view)()
internal fun createFlexiController(view: ITGOverlayView) = FlexiControllerInitializer(view)()
internal fun ITGOverlayView.createSequenceManager() = SequenceManagerProvider(this)()
internal fun ITGOverlayView.createPopUpController() = PopUpControllerProvider(this)()
/**
 * The only factory that takes no view.
 */
internal fun createFocusHelper() = FocusHelperInitializer()
/**
 * Receives the same LazySuspend instance that loadChannel invoked for the slug.
 */
internal suspend fun ITGOverlayView.loadChannelAuthenticated(savedState: ITGSavedState?, result: LazySuspend<VerifyChannels.Result>) = LoadChannelBlock(savedState, result, this)()
/**
 * Passes the URL, this view and the initiator id, in that order.
 */
internal fun ITGOverlayView.handleDeeplink(customUrl: String, initiatorId: String) = handleDeeplinkIfPossible(customUrl, this, initiatorId)
internal suspend fun ITGOverlayView.sendAnalytics(info: AnalyticsInfo, type: String, channelSlug: String) = SendAnalyticsEventAction(info, type, this, channelSlug)()
/**
 * A two-argument call, so it resolves to the top-level injectFlexi(URL, view) rather than the
 * one-argument member.
 */
internal suspend fun ITGOverlayView.injectFlexiFromUrl(flexiUrl: URL) = injectFlexi(flexiUrl, this)
/**
 * Applies a verification result produced by refreshData after authentication succeeds.
 */
internal suspend fun ITGOverlayView.updateFromVerifiedChannels(result: VerifyChannels.Result) = RefreshDataAction(this, result)()
