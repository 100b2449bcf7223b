/*
 * Records product analytics events for an app, such as logins, profile changes, navigation,
 * attribution, section and content interactions, EPG and search activity, external app launches,
 * engagement and custom events, and content playback. Each public tracking method checks that the
 * instance is initialized, validates its arguments, and builds a map of internal dimensions.
 * buildDimensions merges that map with the caller's dimensions and splits the result into custom
 * and top-level maps. Non-playback events go to the Session. Playback events go to a registered
 * VideoAdapter's player adapter, or are queued per adapter identifier until that adapter is
 * registered and started. initialize must be called before any event is accepted, and destroy
 * tears the instance down. A daemon Timer delays content-highlight events until focus has lasted
 * long enough.
 */
package com.npaw.analytics.product

import com.npaw.analytics.app.AppUtils
import com.npaw.analytics.product.experiments.Experiment
import com.npaw.analytics.session.Session
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.VideoAdapter
import com.npaw.analytics.video.VideoAdapterLifecycleListener
import com.npaw.analytics.video.WillSendRequestListener
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.params.CoreParams
import com.npaw.shared.extensions.Log
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The constructor receives the session that events are sent to, the AnalyticsOptions whose user
 * fields are rewritten on every identity change, the CoreParams that supply the device id, and two
 * callbacks used to register and unregister the adapter lifecycle listener (see the init block at
 * the end).
 */
@Suppress("TooManyFunctions")
public class ProductAnalytics(
    /** Product Analytics session **/
    private val session: Session,
    private val analyticsOptions: AnalyticsOptions,
    private val coreParams: CoreParams,
    private val accountCode: String,
    private val addVideoAdapterLifecycleListener: (VideoAdapterLifecycleListener) -> Unit,
    private val removeVideoAdapterLifecycleListener: (VideoAdapterLifecycleListener) -> Unit,
) {

    /**
     * This identifier is used for player events when the caller passes none, so those events are
     * routed to the adapter registered as "default".
     */
    private val VIDEOADAPTER_DEFAULT_IDENTIFIER: String = "default"

    /**
     * Every public tracking method reads this flag through checkState, and newSession and
     * endSession test it directly. initialize sets it to true and destroy sets it back to false.
     * It is volatile because the timer thread and adapter callbacks read it too.
     */
    @Volatile
    private var initialized: Boolean = false
    /**
     * Holds the registered adapters, keyed by their identifier. Entries are added only by
     * adapterAfterSet, and only while the instance is initialized. adapterBeforeRemove takes them
     * out.
     */
    private val adapters: ConcurrentHashMap<String, VideoAdapter> = ConcurrentHashMap()

    /**
     * Holds a default instance until initialize replaces it. It supplies the highlight delay, the
     * anonymous-user mode, the experiments switch and the pre-adapter queueing switch.
     */
    @Volatile
    private var productAnalyticsSettings: ProductAnalyticsSettings = ProductAnalyticsSettings()

    /**
     * This highlight task and the timer below are only read or replaced while timerLock is held.
     * Each contentFocusIn creates a fresh pair.
     */
    private var contentHighlightTimeout: TimerTask? = null
    private var contentHighlightTimer: Timer? = null

    /**
     * buildDimensions sends this value as paPage with every event. initialize and trackNavByName
     * update it.
     */
    @Volatile
    private var screenName: String = ""

    /**
     * Holds the last query accepted by trackSearchQuery. trackSearchResult and trackSearchClick
     * fall back to it when they get no query of their own.
     */
    @Volatile
    private var searchQuery: String = ""

    /**
     * Guards the highlight task and timer. Java monitors are reentrant, so
     * cancelContentHighlightTimer can take this lock again while contentFocusIn already holds it.
     */
    private val timerLock = Any()

    /**
     * Holds the player events queued for each adapter identifier, in arrival order. The map's own
     * monitor is also held whenever a list is created, appended to or taken out, so a queue step
     * and a flush step never overlap.
     */
    private val pendingVideoEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<PendingVideoEvent>> = ConcurrentHashMap()

    /**
     * The starting instance has no user, profile or device. fetchExperimentVariants replaces it
     * once a session is started with experiments enabled.
     */
    private var experimentsInstance: Experiment = Experiment(accountCode, null, null, null)

    /**
     * The getter reads the instance under experimentsLock, which fetchExperimentVariants also
     * holds while it disposes, replaces and fetches. A caller therefore waits until any
     * replacement in progress has returned from fetch().
     */
    public val experiments: Experiment
        @Synchronized get() = synchronized(experimentsLock) { experimentsInstance }

    /**
     * Registered in the init block. It routes adapter creation into adapterAfterSet and adapter
     * teardown into adapterBeforeRemove.
     */
    private val videoAdapterLifecycleListener = object :
        VideoAdapterLifecycleListener {
        override fun onVideoAdapterCreated(videoAdapter: VideoAdapter) {
            adapterAfterSet(videoAdapter)
        }

        override fun onVideoAdapterPreDestroyed(videoAdapter: VideoAdapter) {
            adapterBeforeRemove(videoAdapter.identifier)
        }
    }

    /**
     * adapterAfterSet attaches this listener to each registered adapter. Only the "start" request
     * has an effect: it turns into trackPlayerInteraction("start"), which is sent as "Content Play
     * start". The request params are not touched.
     */
    private val videoRequestListener = object : WillSendRequestListener {
        override fun willSendRequest(
            serviceName: String,
            videoAdapter: VideoAdapter,
            params: MutableMap<String, String>
        ) {
            if (serviceName == "start") {
                adapterTrackStart(videoAdapter.identifier)
            }
        }
    }

    /**
     * Set on entry to destroy and never cleared. Together with isDestroyed, it makes repeated or
     * overlapping destroy calls return at once.
     */
    @Volatile
    public var isDestroying: Boolean = false
        private set

    /**
     * Set only after destroy has finished every step.
     */
    @Volatile
    public var isDestroyed: Boolean = false
        private set

    /**
     * Initiate a new Product Analytics instance.
     * @param screenName The name of the screen.
     * @param productAnalyticsSettings The Product Analytics configuration to use.
     */
    public fun initialize(screenName: String, productAnalyticsSettings: ProductAnalyticsSettings) {
        // The screen name and settings are stored before initialized is set, so the first session
        // already uses them.
        this.screenName = screenName
        this.productAnalyticsSettings = productAnalyticsSettings
        this.productAnalyticsSettings.validate()
        // This must be set before newSession below, because newSession only logs a warning and
        // returns while uninitialized.
        initialized = true
        // The identity is resolved from options the host set earlier. For example, userId "u1"
        // makes the user Registered, keeping any non-blank profileId. No usable id, or an id of
        // "unregistered user", gives the anonymous setup.
        val userIdValue = getUserId()
        if (userIdValue == null) {
            setAnonymousUserOptions()
        } else {
            setAuthenticatedUserOptions(userIdValue, getProfileId())
        }
        // Fetches experiment variants for the identity just resolved, then restarts the session.
        newSession()
    }

    /** Stop current session and instance. */
    public fun destroy() {
        // A second call, or a call made while teardown is running, does nothing.
        if (isDestroying || isDestroyed) return

        isDestroying = true
        Log.analytics.warn("ProductAnalytics instance destroyed through destroy()")
        // The pending highlight is cancelled first, so it cannot fire into the session being
        // ended. The timer task calls fireEventInternal without going through checkState.
        cancelContentHighlightTimer()
        experimentsInstance.dispose()
        // endSession runs while initialized is still true; after the flag is cleared it would only
        // log a warning.
        endSession()
        initialized = false
        // The keys are copied to a list so entries can be removed while looping.
        val vaKeys = adapters.keys().toList()
        for (id in vaKeys) {
            adapterBeforeRemove(id)
        }
        // adapterBeforeRemove already dropped the queues of registered adapters. This clear also
        // discards queues for identifiers that never had an adapter registered.
        pendingVideoEvents.clear()
        // After this call, adapters created later no longer reach adapterAfterSet. isDestroyed is
        // set only after this final step.
        removeVideoAdapterLifecycleListener(videoAdapterLifecycleListener)
        isDestroyed = true
    }

    /**
     * Cancels the task and then the timer. purge removes the cancelled task from the timer's
     * queue, and both fields are set to null so the next focus starts from scratch. Calling it
     * when nothing is scheduled does nothing.
     */
    private fun cancelContentHighlightTimer() {
        synchronized(timerLock) {
            contentHighlightTimeout?.cancel()
            contentHighlightTimeout = null

            contentHighlightTimer?.cancel()
            contentHighlightTimer?.purge()
            contentHighlightTimer = null
        }
    }

    /**
     * Marks the user as Registered. A null or blank profileId is stored as null; for example,
     * ("u1", " ") leaves profileId null.
     */
    private fun setAuthenticatedUserOptions(userId: String, profileId: String?) {
        analyticsOptions.userId = userId
        analyticsOptions.userType = "Registered"
        if (profileId.isNullOrBlank()) {
            analyticsOptions.profileId = null
        } else {
            analyticsOptions.profileId = profileId
        }
    }

    /**
     * With manageAnonymousUsers on, the device id becomes the user id. With it off, the user id is
     * cleared. Either way the profile is dropped and userType is set to Unregistered.
     */
    private fun setAnonymousUserOptions() {
        if (productAnalyticsSettings.manageAnonymousUsers) {
            analyticsOptions.userId = coreParams.deviceId
        } else {
            analyticsOptions.userId = null
        }
        analyticsOptions.userType = "Unregistered"
        analyticsOptions.profileId = null
    }

    /**
     * Prefers a non-blank userId and falls back to a non-blank username. The chosen value is
     * returned as stored, untrimmed, unless it equals "unregistered user" after trimming and
     * lowercasing. For example, "  Unregistered User " gives null, and so does a blank userId with
     * a blank username.
     */
    private fun getUserId(): String? {
        val candidate = when {
            !analyticsOptions.userId.isNullOrBlank() -> analyticsOptions.userId
            !analyticsOptions.username.isNullOrBlank() -> analyticsOptions.username
            else -> null
        }
        return candidate?.takeUnless { it.trim().lowercase() == "unregistered user" }
    }

    /**
     * Normalizes a null or blank profileId to null.
     */
    private fun getProfileId(): String? = if (analyticsOptions.profileId.isNullOrBlank()) {
        null
    } else {
        analyticsOptions.profileId
    }

    /**
     * Guards the swap of experimentsInstance, both here and in the experiments getter.
     */
    private val experimentsLock = Any()

    /**
     * With experiments disabled, the current instance is left in place and nothing is fetched.
     * Otherwise the old instance is disposed before the new one is built from the current user,
     * profile and device ids and fetched, all under one lock.
     */
    private fun fetchExperimentVariants() {
        if (!productAnalyticsSettings.enableExperiments) return

        synchronized(experimentsLock) {
            experimentsInstance.dispose()
            experimentsInstance = Experiment(
                accountCode,
                getUserId(),
                getProfileId(),
                coreParams.deviceId
            )
            experimentsInstance.fetch()
        }
    }

    /**
     * Called by the request listener when an adapter sends "start". Before initialize it does
     * nothing and logs nothing.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    public fun adapterTrackStart(videoAdapterIdentifier: String) {
        if (initialized) {
            trackPlayerInteraction(
                eventName = "start",
                dimensions = mutableMapOf(),
                metrics = mutableMapOf(),
                videoAdapterIdentifier = videoAdapterIdentifier
            )
        }
    }

    /**
     * An adapter reported before initialize is not registered and gets no request listener.
     */
    public fun adapterAfterSet(adapter: VideoAdapter) {
        if (initialized) {
            adapters[adapter.identifier] = adapter
            // Attaching the listener here lets the adapter's later "start" request produce a
            // "Content Play start" event.
            adapter.addOnWillSendRequestListener(videoRequestListener)

            // Flush pending events if the adapter has already started
            if (adapter.flagsState.isStarted) {
                // If the adapter has already started, queued events are sent now, because no later
                // start request will come to trigger them.
                flushPendingVideoEvents(adapter.identifier)
            }
        }
    }

    public fun adapterBeforeRemove(videoAdapterIdentifier: String) {
        // Runs even when uninitialized. For an unknown identifier, the listener removal and the
        // map removal do nothing.
        adapters[videoAdapterIdentifier]?.removeOnWillSendRequestListener(videoRequestListener)
        adapters.remove(videoAdapterIdentifier)

        // Drop any pending events of the removed adapter
        pendingVideoEvents.remove(videoAdapterIdentifier)
    }

    /**
     * Experiments are fetched before the restart, so variants match the identity set just before
     * this call (login, profile selection, logout or initialize).
     */
    public fun newSession() {
        if (!initialized) {
            Log.analytics.warn("Cannot start a new session since Product Analytics is uninitialized.")
            return
        }
        fetchExperimentVariants()
        session.stop()
        session.start()
    }

    /**
     * Stops the session without starting a new one. The only other shown caller is destroy.
     */
    public fun endSession() {
        if (!initialized) {
            Log.analytics.warn("Cannot end session since Product Analytics is uninitialized.")
            return
        }
        session.stop()
    }

    @JvmOverloads
    public fun loginSuccessful(
        userId: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        // Both guards return before any state changes. For a valid login, the event is fired
        // first, under the old session and identity.
        if (!checkState("log in successfully")) return

        if (userId.isBlank()) {
            Log.analytics.warn("Cannot log in successfully since userId is unset.")
            return
        }

        loginSuccessfulEvent(userId, dimensions, metrics)
        // Passing a null profile clears any previous profileId, then a new session starts under
        // the new user.
        setAuthenticatedUserOptions(userId, null)
        newSession()
    }

    @JvmOverloads
    public fun loginSuccessful(
        userId: String,
        profileId: String,
        profileType: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        // Exactly one branch runs. If either id is blank, only a warning is logged and no event is
        // fired.
        if (!checkState("log in successfully")) return

        when {
            userId.isBlank() -> {
                Log.analytics.warn("Cannot log in successfully since userId is unset.")
            }
            profileId.isBlank() -> {
                Log.analytics.warn("Cannot log in successfully since profileId is unset.")
            }
            else -> {
                // Both events receive the same caller dimensions and metrics maps. The user and
                // profile are stored only after both events have been fired.
                loginSuccessfulEvent(userId, dimensions, metrics)
                userProfileSelectedEvent(profileId, profileType, dimensions, metrics)
                setAuthenticatedUserOptions(userId, profileId)
                newSession()
            }
        }
    }

    /**
     * The username dimension carries the user id and is moved to the top level by buildDimensions.
     * paIgnoreSession is true here, unlike for most events.
     */
    private fun loginSuccessfulEvent(
        userId: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        fireEventInternal(
            eventName = "User Login Successful",
            eventType = EventTypes.user,
            dimensionsInternal = mutableMapOf(
                "username" to userId,
                "paIsBounce" to true.toString(),
                "paIgnoreSession" to true.toString()
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Reports a failed login without changing the identity or the session.
     */
    @JvmOverloads
    public fun loginUnsuccessful(
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track log in error")) return

        fireEventInternal(
            eventName = "User Login Unsuccessful",
            eventType = EventTypes.user,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to true.toString(),
                "paIgnoreSession" to false.toString()
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * The logout event is fired while the user is still registered, so it is attributed to that
     * user.
     */
    @JvmOverloads
    public fun logout(
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("log out")) return

        fireEventInternal(
            eventName = "User Logout",
            eventType = EventTypes.user,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to true.toString(),
                "paIgnoreSession" to false.toString()
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )

        // Reverts to the anonymous identity and starts a fresh session for it.
        setAnonymousUserOptions()
        newSession()
    }

    /**
     * Reports the new profile only. The active identity and the session stay as they are.
     */
    @JvmOverloads
    public fun userProfileCreated(
        profileId: String,
        profileType: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = hashMapOf()
    ) {
        if (!checkState("create user profile")) return

        if (profileId.isBlank()) {
            Log.analytics.warn("Cannot create user profile since profileId is unset.")
            return
        }

        fireEventInternal(
            eventName = "User Profile Created",
            eventType = EventTypes.userProfile,
            dimensionsInternal = getUserProfileDimensions(profileId, profileType, false),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Switches to the given profile under the current user, then restarts the session.
     */
    @JvmOverloads
    public fun userProfileSelected(
        profileId: String,
        profileType: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = hashMapOf()
    ) {
        if (!checkState("select user profile")) return

        if (profileId.isBlank()) {
            Log.analytics.warn("Cannot select user profile since profileId is unset.")
            return
        }

        userProfileSelectedEvent(profileId, profileType, dimensions, metrics)

        // The current user id is kept. If getUserId returns null, as it does for an anonymous
        // user, an empty user id is stored with userType Registered.
        setAuthenticatedUserOptions(getUserId().orEmpty(), profileId)
        newSession()
    }

    /**
     * Shared by userProfileSelected and the profile variant of loginSuccessful. Its dimensions set
     * paIgnoreSession to true.
     */
    private fun userProfileSelectedEvent(
        profileId: String,
        profileType: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = hashMapOf()
    ) {
        fireEventInternal(
            eventName = "User Profile Selected",
            eventType = EventTypes.userProfile,
            dimensionsInternal = getUserProfileDimensions(profileId, profileType, true),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * The deleted profile is only reported. The stored profileId is not cleared, even if it names
     * the active profile.
     */
    @JvmOverloads
    public fun userProfileDeleted(
        profileId: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = hashMapOf()
    ) {
        if (!checkState("delete user profile")) return

        if (profileId.isBlank()) {
            Log.analytics.warn("Cannot delete user profile since profileId is unset.")
            return
        }

        fireEventInternal(
            eventName = "User Profile Deleted",
            eventType = EventTypes.userProfile,
            dimensionsInternal = getUserProfileDimensions(profileId, null, false),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * profileType is added only when it is not null, so an empty string is still sent. profileId
     * is later moved to the top level by buildDimensions.
     */
    private fun getUserProfileDimensions(
        profileId: String,
        profileType: String? = null,
        ignoreSession: Boolean = false
    ) = mutableMapOf<String, String>(
        "profileId" to profileId,
        "paIsBounce" to true.toString(),
        "paIgnoreSession" to ignoreSession.toString()
    ).also {
        profileType?.let { value -> it["profileType"] = value }
    }

    /**
     * Navigation events are sent with hasEndDatetime set to true.
     */
    @JvmOverloads
    public fun trackNavByName(
        screenName: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track navigation")) return

        if (screenName.isBlank()) {
            Log.analytics.warn("Cannot track navigation since page has not been supplied.")
            return
        }
        // The screen name is updated before firing, so this event and every later one carry the
        // new page as paPage. A rejected call keeps the previous page.
        this.screenName = screenName

        fireEventInternal(
            eventName = "paNavigation",
            eventType = EventTypes.navigation,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to false.toString(),
                "paIgnoreSession" to false.toString(),
                "paRoute" to "",
                "paRouteDomain" to "",
                "paFullRoute" to "",
                "paReferrer" to ""
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = true
        )
    }

    /**
     * utmSource is required by type, but an empty value is simply skipped like the others.
     */
    @JvmOverloads
    public fun trackAttribution(
        utmSource: String,
        utmMedium: String? = null,
        utmCampaign: String? = null,
        utmTerm: String? = null,
        utmContent: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        // Only exactly empty values are skipped. A value of " " is kept. For example, utmSource ""
        // with utmMedium "cpc" gives only utmMedium.
        val trackingDimensions = mutableMapOf<String, String>().apply {
            utmSource.takeIf { it != "" }?.let { put("utmSource", it) }
            utmMedium?.takeIf { it != "" }?.let { put("utmMedium", it) }
            utmCampaign?.takeIf { it != "" }?.let { put("utmCampaign", it) }
            utmTerm?.takeIf { it != "" }?.let { put("utmTerm", it) }
            utmContent?.takeIf { it != "" }?.let { put("utmContent", it) }
        }

        // checkState is evaluated first, so an uninitialized call still logs its warning. When
        // every value is empty, the call returns without any warning.
        if (!checkState("track attribution") || trackingDimensions.isEmpty()) return

        fireEventInternal(
            eventName = "Attribution",
            eventType = EventTypes.attribution,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to true.toString(),
                "paIgnoreSession" to false.toString(),
                "utmUrl" to ""
            ).apply { putAll(trackingDimensions) },
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Only an exactly empty section is rejected here; a blank one like " " is sent. sectionOrder
     * must be 0 or more.
     */
    @JvmOverloads
    public fun trackSectionVisible(
        section: String,
        sectionOrder: Int,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track section visible")) return

        if (section == "") {
            Log.analytics.warn("Cannot track section visible since no section has been supplied.")
            return
        }

        if (!checkCoordinate(sectionOrder)) {
            Log.analytics.warn("Cannot track section visible since sectionOrder is invalid.")
            return
        }

        fireEventInternal(
            eventName = "Section Visible",
            eventType = EventTypes.section,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to true.toString(),
                "paIgnoreSession" to false.toString(),
                "section" to section,
                "sectionOrder" to sectionOrder.toString()
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Mirrors trackSectionVisible, with the event name "Section Hidden".
     */
    @JvmOverloads
    public fun trackSectionHidden(
        section: String,
        sectionOrder: Int,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track section hidden")) return

        if (section == "") {
            Log.analytics.warn("Cannot track section hidden since no section has been supplied.")
            return
        }

        if (!checkCoordinate(sectionOrder)) {
            Log.analytics.warn("Cannot track section hidden since sectionOrder is invalid.")
            return
        }

        fireEventInternal(
            eventName = "Section Hidden",
            eventType = EventTypes.section,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to true.toString(),
                "paIgnoreSession" to false.toString(),
                "section" to section,
                "sectionOrder" to sectionOrder.toString()
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Starts a delayed highlight. If focus is still on the item after highlightContentAfter, a
     * "Section Content Highlight" event is fired.
     */
    @JvmOverloads
    public fun contentFocusIn(
        section: String,
        sectionOrder: Int,
        column: Int,
        row: Int,
        contentLink: String,
        contentLinkType: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        // Any earlier pending highlight is cancelled before any check, so even a rejected call
        // ends the previous focus.
        contentFocusOut()

        if (!checkState("track content highlight")) return

        if (!checkSectionCoordinates(section, sectionOrder, column, row, contentLink, "content highlight")) return

        synchronized(timerLock) {
            // This cancel happens again under the lock. Another thread may have scheduled a
            // highlight after the unlocked cancel above, and this keeps at most one timer alive.
            cancelContentHighlightTimer()
            // The task holds the caller's dimensions and metrics maps by reference. Changes made
            // to them before the delay ends are included in the event.
            contentHighlightTimeout = object : TimerTask() {
                override fun run() {
                    trackContentHighlight(
                        section,
                        sectionOrder,
                        column,
                        row,
                        contentLink,
                        contentLinkType,
                        dimensions,
                        metrics
                    )
                }
            }
            // A new daemon timer is created for each focus, so a pending highlight does not keep
            // the JVM alive. java.util.Timer.schedule treats the delay as milliseconds.
            contentHighlightTimer = Timer("ContentHighlightTimer", true)
            contentHighlightTimer!!.schedule(
                contentHighlightTimeout,
                productAnalyticsSettings.highlightContentAfter
            )
        }
    }

    /**
     * Cancels a highlight that has not fired yet. One that has already fired is not undone.
     */
    public fun contentFocusOut() {
        cancelContentHighlightTimer()
    }

    /**
     * Runs on the timer thread and does not check the state again. Highlights count as bounce
     * events (paIsBounce true), while clicks do not.
     */
    private fun trackContentHighlight(
        section: String,
        sectionOrder: Int,
        column: Int,
        row: Int,
        contentLink: String,
        contentLinkType: String?,
        dimensions: MutableMap<String, String>?,
        metrics: MutableMap<String, Double>
    ) {
        fireEventInternal(
            eventName = "Section Content Highlight",
            eventType = EventTypes.section,
            dimensionsInternal = buildSectionPlacementDimensions(
                paIsBounce = true,
                paIgnoreSession = false,
                section = section,
                sectionOrder = sectionOrder,
                column = column,
                row = row,
                contentLink = contentLink,
                contentLinkType = contentLinkType
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Checks the same placement fields as a highlight, but sends the event at once with paIsBounce
     * false.
     */
    @JvmOverloads
    public fun trackContentClick(
        section: String,
        sectionOrder: Int,
        column: Int,
        row: Int,
        contentLink: String,
        contentLinkType: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track content click")) return

        if (!checkSectionCoordinates(section, sectionOrder, column, row, contentLink, "content click")) return

        fireEventInternal(
            eventName = "Section Content Click",
            eventType = EventTypes.section,
            dimensionsInternal = buildSectionPlacementDimensions(
                paIsBounce = false,
                paIgnoreSession = false,
                section = section,
                sectionOrder = sectionOrder,
                column = column,
                row = row,
                contentLink = contentLink,
                contentLinkType = contentLinkType
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * contentLink and contentLinkType must both be non-blank. The optional ids are added only when
     * they are non-blank.
     */
    @JvmOverloads
    public fun trackEPGClick(
        channelId: String? = null,
        epgId: String? = null,
        epgMode: String? = null,
        contentId: String? = null,
        contentLink: String,
        contentLinkType: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track EPG content click")) return

        if (!checkContentLink(contentLink)) {
            Log.analytics.warn("Cannot track EPG content click since content link is invalid.")
            return
        }

        if (!checkContentLinkType(contentLinkType)) {
            Log.analytics.warn("Cannot track EPG content click since content link type is invalid.")
            return
        }
        // Unlike trackPlay and the section events, this does not use buildContentLinkDimensions,
        // so no contentId is derived from contentLink. The contentLinkType is lowercased by
        // buildDimensions.
        fireEventInternal(
            eventName = "EPG Click",
            eventType = EventTypes.epg,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to false.toString(),
                "paIgnoreSession" to false.toString(),
                "contentLink" to contentLink,
                "contentLinkType" to contentLinkType
            ).apply {
                if (!channelId.isNullOrBlank()) put("channelId", channelId)
                if (checkEpgId(epgId)) put("epgId", epgId!!)
                if (!epgMode.isNullOrBlank()) put("epgMode", epgMode)
                if (checkContentId(contentId)) put("contentId", contentId!!)
            },
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Each non-blank value becomes its own "Content Play" event, with its label as the link type.
     * For example, contentId "c1" and seriesId "s9" give two events: c1 of type contentId, which
     * also carries contentId c1, and s9 of type seriesId.
     */
    @JvmOverloads
    public fun trackPlayVOD(
        contentId: String,
        movieGroupTitle: String? = null,
        movieGroupId: String? = null,
        seriesSeasonTitle: String? = null,
        seriesSeasonId: String? = null,
        seriesTitle: String? = null,
        seriesId: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER
    ) {
        // The list order sets the order in which the separate play events are sent.
        val contentLinks = listOf(
            contentId to "contentId",
            movieGroupTitle to "movieGroupTitle",
            movieGroupId to "movieGroupId",
            seriesSeasonTitle to "seriesSeasonTitle",
            seriesSeasonId to "seriesSeasonId",
            seriesTitle to "seriesTitle",
            seriesId to "seriesId"
        )
        trackPlayItems(contentLinks, dimensions, metrics, videoAdapterIdentifier)
    }

    /**
     * Sends one play event for each non-blank value among channelId and epgId. If both are null or
     * blank, nothing is sent and nothing is logged.
     */
    @JvmOverloads
    public fun trackPlayEPG(
        channelId: String? = null,
        epgId: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER
    ) {
        val contentLinks = listOf(
            channelId to "channelId",
            epgId to "epgId"
        )
        trackPlayItems(contentLinks, dimensions, metrics, videoAdapterIdentifier)
    }

    /**
     * The state check happens in trackPlay for each item, so an uninitialized call logs one
     * warning per valid item.
     */
    private fun trackPlayItems(
        contentLinks: List<Pair<String?, String>>,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER
    ) {
        for (contentLink in contentLinks) {
            val contentLinkValue = contentLink.first
            val contentLinkType = contentLink.second
            if (checkContentLink(contentLinkValue) && checkContentLinkType(contentLinkType)) {
                // The non-null assertion holds because checkContentLink has already rejected null.
                trackPlay(contentLinkValue!!, contentLinkType, dimensions, metrics, videoAdapterIdentifier)
            }
        }
    }

    /**
     * Play events go through handlePlayerEvent to the adapter, not to the session. If no adapter
     * is ready, they may be queued.
     */
    @JvmOverloads
    public fun trackPlay(
        contentLink: String,
        contentLinkType: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER
    ) {
        if (!checkState("track play")) return

        if (!checkContentLink(contentLink)) {
            Log.analytics.warn("Cannot track play since contentLink is invalid.")
            return
        }

        // For a plain contentLink with no type, buildContentLinkDimensions turns the type into
        // contentId and copies the link into a contentId dimension.
        handlePlayerEvent(
            eventName = "Content Play",
            contentLink = contentLink,
            contentLinkType = contentLinkType,
            dimensions = dimensions,
            metrics = metrics,
            videoAdapterIdentifier = videoAdapterIdentifier
        )
    }

    /**
     * Sends an adapter-bound event named "Content Play " followed by the interaction name. For
     * example, "pause" becomes "Content Play pause".
     */
    @JvmOverloads
    public fun trackPlayerInteraction(
        eventName: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER
    ) {
        val playerInteractionPrefix = "Content Play "
        val playerInteractionEventName = "$playerInteractionPrefix$eventName"

        if (!checkState("track player interaction")) return

        // Only an exactly empty name is rejected. A name of " " becomes "Content Play  ".
        if (eventName == "") {
            Log.analytics.warn("Cannot track player interaction since no interaction name has been supplied.")
            return
        }

        handlePlayerEvent(
            eventName = playerInteractionEventName,
            contentLink = null,
            contentLinkType = null,
            dimensions = dimensions,
            metrics = metrics,
            videoAdapterIdentifier = videoAdapterIdentifier
        )
    }

    /**
     * The queueing switch matters only when no adapter is registered. A registered adapter that
     * has not started always leads to queueing.
     */
    private fun handlePlayerEvent(
        eventName: String,
        contentLink: String?,
        contentLinkType: String?,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String
    ) {
        val adapter = adapters[videoAdapterIdentifier]

        @Suppress("ComplexCondition")
        when {
            // No adapter and queueing disabled: the event is dropped with a warning.
            adapter == null && !productAnalyticsSettings.enableEventQueueBeforeAdapterReady -> {
                Log.analytics.warn("Cannot track player event since video adapter is not available")
            }
            // Flush pending events
            adapter != null && adapter.flagsState.isStarted -> {
                flushPendingVideoEvents(videoAdapterIdentifier)
                trackPlayerEvent(
                    eventName = eventName,
                    contentLink = contentLink,
                    contentLinkType = contentLinkType,
                    dimensions = dimensions,
                    metrics = metrics,
                    videoAdapterIdentifier = videoAdapterIdentifier
                )
            }
            else -> {
                // Queue the event until the adapter is available and started
                synchronized(pendingVideoEvents) {
                    // Creation of the list and the add run under the map's monitor, so two
                    // threads queueing for the same new identifier share one list instead of one
                    // overwriting the other, and a flush never detaches a list mid-add.
                    val events = pendingVideoEvents.getOrPut(videoAdapterIdentifier) { CopyOnWriteArrayList() }
                    // The queued event stores references to the caller's maps, not copies.
                    events.add(
                        PendingVideoEvent(
                            eventName = eventName,
                            contentLink = contentLink,
                            contentLinkType = contentLinkType,
                            dimensions = dimensions,
                            metrics = metrics
                        )
                    )
                }
                // The adapter may have registered and started after the first lookup, and its
                // flush may already have run. Flushing again here keeps this event from waiting
                // for the next player event.
                if (adapters[videoAdapterIdentifier]?.let { it.flagsState.isStarted } == true) {
                    flushPendingVideoEvents(videoAdapterIdentifier)
                }
            }
        }
    }

    /**
     * The whole list is taken out under the map's monitor, and an event queued later starts a new
     * list. Sending happens outside the lock, in arrival order. An identifier with no queue does
     * nothing.
     */
    private fun flushPendingVideoEvents(videoAdapterIdentifier: String) {
        synchronized(pendingVideoEvents) { pendingVideoEvents.remove(videoAdapterIdentifier) }
            ?.forEach { event ->
                trackPlayerEvent(
                    eventName = event.eventName,
                    contentLink = event.contentLink,
                    contentLinkType = event.contentLinkType,
                    dimensions = event.dimensions,
                    metrics = event.metrics,
                    videoAdapterIdentifier = videoAdapterIdentifier
                )
            }
    }

    /**
     * Every player event gets the bounce and session flags. Only events with a content link, which
     * means play events, also get the link dimensions.
     */
    private fun trackPlayerEvent(
        eventName: String,
        contentLink: String?,
        contentLinkType: String?,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER
    ) {
        fireEventAdapter(
            eventName = eventName,
            dimensionsInternal = mutableMapOf<String, String>().apply {
                putAll(
                    listOf(
                        "paIsBounce" to false.toString(),
                        "paIgnoreSession" to false.toString()
                    )
                )
                contentLink?.let { putAll(buildContentLinkDimensions(it, contentLinkType)) }
            },
            dimensionsUser = dimensions,
            metrics = metrics,
            videoAdapterIdentifier = videoAdapterIdentifier
        )
    }

    /**
     * Only an exactly empty query is rejected.
     */
    @JvmOverloads
    public fun trackSearchQuery(
        searchQuery: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track search query")) return

        if (searchQuery == "") {
            Log.analytics.warn("Cannot track search query since no searchQuery has been supplied.")
            return
        }

        // The query is stored before firing, and the event then sends the stored value.
        this.searchQuery = searchQuery

        fireEventInternal(
            eventName = "Search Query",
            eventType = EventTypes.search,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to false.toString(),
                "paIgnoreSession" to false.toString(),
                "query" to this.searchQuery
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * A count of zero is accepted; only negative counts are rejected.
     */
    @JvmOverloads
    public fun trackSearchResult(
        resultCount: Int,
        searchQuery: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track search result")) return

        if (resultCount < 0) {
            Log.analytics.warn("Cannot track search result since resultCount is invalid.")
            return
        }

        // A null or empty query falls back to the last stored query. If no query was ever tracked,
        // an empty string is sent.
        val searchQueryValue = searchQuery.takeUnless { it.isNullOrEmpty() } ?: this.searchQuery

        fireEventInternal(
            eventName = "Search Results",
            eventType = EventTypes.search,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to true.toString(),
                "paIgnoreSession" to false.toString(),
                "query" to searchQueryValue,
                "resultCount" to resultCount.toString()
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Unlike trackContentClick, an empty section and an invalid sectionOrder get defaults here
     * instead of being rejected.
     */
    @JvmOverloads
    public fun trackSearchClick(
        section: String,
        sectionOrder: Int,
        column: Int,
        row: Int,
        contentLink: String,
        contentLinkType: String? = null,
        searchQuery: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        // An empty section becomes "Search", but a blank one like " " is kept and then rejected by
        // checkSectionCoordinates. A negative sectionOrder, such as -3, becomes 0.
        val sectionValue = section.takeUnless { it == "" } ?: "Search"
        val sectionOrderValue = sectionOrder.takeIf { checkCoordinate(it) } ?: 0

        // column, row and contentLink are still checked strictly and logged on failure.
        if (!checkState("track search click") ||
            !checkSectionCoordinates(sectionValue, sectionOrderValue, column, row, contentLink, "search click")
        ) {
            return
        }

        val searchQueryValue = searchQuery.takeUnless { it.isNullOrEmpty() } ?: this.searchQuery
        fireEventInternal(
            eventName = "Search Result Click",
            eventType = EventTypes.search,
            dimensionsInternal = buildSectionPlacementDimensions(
                paIsBounce = false,
                paIgnoreSession = false,
                section = sectionValue,
                sectionOrder = sectionOrderValue,
                column = column,
                row = row,
                contentLink = contentLink,
                contentLinkType = contentLinkType
            ).apply {
                // query is not one of the top-level keys, so it stays among the custom dimensions.
                put("query", searchQueryValue)
            },
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Only an exactly empty appName is rejected. The name is sent as paExtAppName.
     */
    @JvmOverloads
    public fun trackExternalAppLaunch(
        appName: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track external application launch")) return

        if (appName == "") {
            Log.analytics.warn(
                "Cannot track external application launch since no appName has been supplied."
            )
            return
        }

        fireEventInternal(
            eventName = "External Application Launch",
            eventType = EventTypes.externalApplication,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to false.toString(),
                "paIgnoreSession" to false.toString(),
                "paExtAppName" to appName
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Same checks and dimensions as the launch event, with the exit event name.
     */
    @JvmOverloads
    public fun trackExternalAppExit(
        appName: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track external application exit")) return

        if (appName == "") {
            Log.analytics.warn(
                "Cannot track external application exit since no appName has been supplied."
            )
            return
        }

        fireEventInternal(
            eventName = "External Application Exit",
            eventType = EventTypes.externalApplication,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to false.toString(),
                "paIgnoreSession" to false.toString(),
                "paExtAppName" to appName
            ),
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * The event name gets the prefix "Engagement ". For example, "like" becomes "Engagement like".
     * A blank name is rejected.
     */
    @JvmOverloads
    public fun trackEngagementEvent(
        eventName: String,
        contentID: String?,
        epgId: String? = null,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf()
    ) {
        if (!checkState("track engagement")) return

        if (eventName.isBlank()) {
            Log.analytics.warn("Cannot track engagement event since eventName is invalid.")
            return
        }

        // These flags only decide whether the warning below is logged.
        var eventContentId = false
        var eventEpgId = false
        val dimensionsInternal = mutableMapOf(
            "paIsBounce" to false.toString(),
            "paIgnoreSession" to false.toString()
        ).apply {
            if (checkContentId(contentID)) {
                this["contentId"] = contentID!!
                eventContentId = true
            }
            if (checkEpgId(epgId)) {
                this["epgId"] = epgId!!
                eventEpgId = true
            }
        }
        // An event with neither id is still sent; it only logs a warning.
        if (!eventContentId && !eventEpgId) {
            Log.analytics.warn("Tracking engagement event without contentId or epgId.")
        }
        fireEventInternal(
            eventName = "Engagement $eventName",
            eventType = EventTypes.engagement,
            dimensionsInternal = dimensionsInternal,
            dimensionsUser = dimensions,
            metrics = metrics
        )
    }

    /**
     * Caller events get the prefix "Custom ", so "signup" is sent as "Custom signup".
     * hasEndDatetime is passed through to the session.
     */
    @JvmOverloads
    public fun trackEvent(
        eventName: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        hasEndDatetime: Boolean = false
    ) {
        if (!checkState("track custom event")) return

        if (eventName == "") {
            Log.analytics.warn("Cannot track custom event since no eventName has been supplied.")
            return
        }

        fireEventInternal(
            eventName = "Custom $eventName",
            eventType = EventTypes.custom,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to false.toString(),
                "paIgnoreSession" to false.toString()
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = hasEndDatetime
        )
    }

    /**
     * The event name is always "Click". The control is identified only by the controlName
     * dimension.
     */
    @JvmOverloads
    public fun trackClick(
        controlName: String,
        dimensions: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        hasEndDatetime: Boolean = false
    ) {
        if (!checkState("track click event")) return

        if (controlName == "") {
            Log.analytics.warn("Cannot track click event since no controlName has been supplied.")
            return
        }

        fireEventInternal(
            eventName = "Click",
            eventType = EventTypes.interaction,
            dimensionsInternal = mutableMapOf(
                "paIsBounce" to false.toString(),
                "paIgnoreSession" to false.toString(),
                "controlName" to controlName
            ),
            dimensionsUser = dimensions,
            metrics = metrics,
            hasEndDatetime = hasEndDatetime
        )
    }

    /**
     * Sends to the session, never to an adapter. Dimensions are built, split, and flattened into
     * top-level params before session.event.
     */
    private fun fireEventInternal(
        eventName: String,
        eventType: EventTypes,
        dimensionsInternal: MutableMap<String, String>? = null,
        dimensionsUser: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        hasEndDatetime: Boolean = false
    ) {
        // buildDimensions always returns both the "custom" and "top" entries, so the empty
        // fallbacks below are only reached through the nullable lookup type.
        val params: Map<String, Map<String, String>> = buildDimensions(eventType, dimensionsInternal, dimensionsUser)

        val emptyCustomDimensions = mutableMapOf<String, String>()
        val emptyMetrics = mutableMapOf<String, Double>()
        val emptyTopParams = mutableMapOf<String, String>()

        Log.analytics.info(eventName)
        val customDimensions = params["custom"] ?: emptyCustomDimensions
        // The top-level map is copied with toMutableMap, and the copy is handed to the AppUtils
        // helpers together with the custom dimensions and metrics.
        val topParams = (params["top"] ?: emptyTopParams).toMutableMap()
        AppUtils.populateDimensionsParams(customDimensions, topParams)
        AppUtils.populateMetricsParams(metrics, topParams)
        session.event(eventName, topParams, hasEndDatetime)
    }

    /**
     * Builds the same split as fireEventInternal, always with the Content Playback type, and hands
     * it to the adapter's player adapter. Its only shown caller, trackPlayerEvent, does not pass
     * hasEndDatetime, so it is false.
     */
    private fun fireEventAdapter(
        eventName: String,
        dimensionsInternal: MutableMap<String, String>? = null,
        dimensionsUser: MutableMap<String, String>? = null,
        metrics: MutableMap<String, Double> = mutableMapOf(),
        videoAdapterIdentifier: String = VIDEOADAPTER_DEFAULT_IDENTIFIER,
        hasEndDatetime: Boolean = false
    ) {
        val params: Map<String, Map<String, String>> = buildDimensions(
            EventTypes.contentPlayback,
            dimensionsInternal,
            dimensionsUser
        )
        // The adapter is looked up again at send time. It may have been removed after the event
        // was queued or the flush was decided, and then the event is dropped with a warning.
        val adapter = adapters[videoAdapterIdentifier]

        val emptyCustomDimensions = mutableMapOf<String, String>()
        val emptyTopParams = mutableMapOf<String, String>()
        val customDimensions = params["custom"] ?: emptyCustomDimensions
        val topParams = params["top"] ?: emptyTopParams

        if (adapter == null) {
            Log.analytics.warn(
                "Adapter event cannot be fired since adapter is unavailable."
            )
        } else {
            adapter.playerAdapter.fireEvent(eventName, customDimensions, metrics, topParams, hasEndDatetime)
        }
    }

    /**
     * Later additions overwrite earlier ones. paPage comes first, then the internal dimensions,
     * then the caller's, then eventSource and eventType. So a caller can override paPage or
     * internal keys, but not the source or type.
     */
    private fun buildDimensions(
        eventType: EventTypes,
        dimensionsInternal: MutableMap<String, String>?,
        dimensionsUser: MutableMap<String, String>?
    ): Map<String, Map<String, String>> {
        val params: MutableMap<String, String> = mutableMapOf(
            "paPage" to screenName
        )

        // contentLinkType is lowercased in place inside the internal map it was given. The
        // caller's dimensions are never lowercased.
        dimensionsInternal?.apply {
            getOrElse("contentLinkType") { null }?.let {
                put("contentLinkType", it.lowercase())
            }
            params += this.toMutableMap()
        }

        dimensionsUser?.let { params += it }

        params += mapOf(
            "eventSource" to "Product Analytics",
            "eventType" to eventType.value
        )

        // Top-level dimensions
        val paramsToMoveToTopLevel = arrayOf(
            "contentid",
            "contentId",
            "contentID",
            "utmSource",
            "utmMedium",
            "utmCampaign",
            "utmTerm",
            "utmContent",
            "profileId",
            "profile_id",
            "username"
        )
        // Matching values are copied first and removed in a second pass. Each spelling variant is
        // kept under its own name.
        val topParams: MutableMap<String, String> = mutableMapOf()
        for (argToMove in paramsToMoveToTopLevel) {
            if (params[argToMove] != null) topParams[argToMove] = params[argToMove]!!
        }
        for (argToMove in paramsToMoveToTopLevel) {
            params.remove(argToMove)
        }

        // Build response
        return mutableMapOf(
            "custom" to params,
            "top" to topParams
        )
    }

    /**
     * Builds the placement dimensions for highlights, content clicks and search clicks. Numbers
     * are stored as decimal strings, and the content link dimensions are merged in last.
     */
    private fun buildSectionPlacementDimensions(
        paIsBounce: Boolean,
        paIgnoreSession: Boolean,
        section: String,
        sectionOrder: Int,
        column: Int,
        row: Int,
        contentLink: String,
        contentLinkType: String? = null
    ) = mutableMapOf(
        "paIsBounce" to paIsBounce.toString(),
        "paIgnoreSession" to paIgnoreSession.toString(),
        "sectionOrder" to sectionOrder.toString(),
        "section" to section,
        "column" to column.toString(),
        "row" to row.toString()
    ).apply {
        putAll(buildContentLinkDimensions(contentLink, contentLinkType))
    }

    /**
     * A null or blank type becomes "contentId". When the type is contentid in any letter case, the
     * link is also copied under contentId. For example, ("abc", null) adds contentId abc, while
     * ("abc", "Series") adds none.
     */
    private fun buildContentLinkDimensions(contentLink: String, contentLinkType: String?) =
        mutableMapOf(
            "contentLink" to contentLink,
            "contentLinkType" to (contentLinkType.takeIf { checkContentLinkType(it) } ?: "contentId")
        ).apply {
            if (get("contentLinkType")!!.lowercase() == "contentid") {
                put("contentId", contentLink)
            }
        }

    /**
     * Checks only the initialized flag. After destroy that flag is false, so every tracking call
     * is rejected with a warning naming the action.
     */
    private fun checkState(message: String): Boolean {
        if (!initialized) {
            Log.analytics.warn("Cannot $message since Product Analytics is uninitialized.")
            return false
        }
        return true
    }

    /**
     * The checks run in order, and only the first failure is logged. A section that is blank or
     * only whitespace is rejected here, which is stricter than the section visibility methods.
     */
    private fun checkSectionCoordinates(
        section: String,
        sectionOrder: Int,
        column: Int,
        row: Int,
        contentLink: String,
        message: String
    ): Boolean {
        when {
            section.isBlank() -> Log.analytics.warn("Cannot track $message since section is invalid.")
            !checkCoordinate(sectionOrder) -> {
                Log.analytics.warn("Cannot track $message since sectionOrder is invalid.")
            }
            !checkCoordinate(column) -> Log.analytics.warn("Cannot track $message since column is invalid.")
            !checkCoordinate(row) -> Log.analytics.warn("Cannot track $message since row is invalid.")
            !checkContentLink(contentLink) -> {
                Log.analytics.warn("Cannot track $message since content link is invalid.")
            }
            else -> return true
        }
        return false
    }

    /**
     * Null and negative values are rejected; 0 is accepted.
     */
    private fun checkCoordinate(coordinate: Int?) = coordinate != null && coordinate >= 0

    /**
     * The four checks below accept only non-null values that contain some non-whitespace
     * character.
     */
    private fun checkContentLink(contentLink: String?) = !contentLink.isNullOrBlank()

    private fun checkContentLinkType(contentLinkType: String?) = !contentLinkType.isNullOrBlank()

    private fun checkContentId(contentId: String?) = !contentId.isNullOrBlank()

    private fun checkEpgId(epgId: String?) = !epgId.isNullOrBlank()

    /**
     * value is the text sent as the eventType dimension for each kind of event.
     */
    internal enum class EventTypes(val value: String) {
        userProfile("User Profile"),
        user("User"),
        navigation("Navigation"),
        attribution("Attribution"),
        section("Section"),
        contentPlayback("Content Playback"),
        search("Search"),
        externalApplication("External Application"),
        engagement("Engagement"),
        interaction("Interaction"),
        custom("Custom Event"),
        epg("EPG")
    }

    /**
     * Holds exactly the arguments trackPlayerEvent needs when the queue is flushed. The adapter
     * identifier is the map key, so it is not stored here.
     */
    private class PendingVideoEvent(
        val eventName: String,
        val contentLink: String?,
        val contentLinkType: String?,
        val dimensions: MutableMap<String, String>?,
        val metrics: MutableMap<String, Double>
    )

    /**
     * The init block runs after the property initializers above it, so the listener object already
     * exists. Adapters reported before initialize are ignored by adapterAfterSet.
     */
    init {
        addVideoAdapterLifecycleListener(videoAdapterLifecycleListener)
    }
}
