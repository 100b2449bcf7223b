/*
 * Shows a floating copy of the playing ad player inside a floating scope view group, and removes
 * it again, driven by the playback manager's tag to play. init collects that tag.
 * updateFloatingPlacements resolves the tag's placement, floating scope, local tag and floating
 * config, then starts three observers: placement attachment, playing state and floating scope. The
 * playing state observer adds the copy through addFloatingView, while the observers, the close
 * button and the scope's lifecycle remove it. Shared state is displayedFloatingViews (what is
 * shown, per tag and scope id), floatingClosed (scope ids the user closed) and floatingObservers
 * (lifecycle observers per wrapper), and every add or remove of a view runs in a runnable posted
 * to a view or to the main looper.
 */
package com.syritia.adplayer.placements

import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.Dimension
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.player.PlaybackManager
import com.syritia.adplayer.tags.AdPlayerPlayingState
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayer.web.config.PlayerConfigContent
import com.syritia.adplayer.web.config.PlayerConfigFloating
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.platform.logw
import com.syritia.adplayermp.player.getAsWidth
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.DeviceInformationResolver
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

@Suppress("EXPERIMENTAL_API_USAGE")
internal class FloatingManagerImpl : FloatingManager {
    internal val TAG = FloatingManager::class.simpleName.toString()

    // dependencies
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock { di.inject(CoroutineContextProvider::class) }
    /**
     * The flow collectors run in this scope, so every view change they trigger is handed to the
     * view's thread with post.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)
    private val uiScope = CoroutineScope(coroutineContextProvider.main)

    private val placementsManager: PlacementsManager by lock.lock.withLock { di.inject(PlacementsManager::class) }
    private val placementsProvider: PlacementsProvider by lock.lock.withLock { di.inject(PlacementsProvider::class) }
    private val playbackManager: PlaybackManager by lock.lock.withLock { di.inject(PlaybackManager::class) }
    private val tagsProvider: TagsProvider by lock.lock.withLock { di.inject(TagsProvider::class) }
    private val deviceInformationResolver: DeviceInformationResolver by lock.lock.withLock { di.inject(DeviceInformationResolver::class) }
    private val sdkConfigProvider: SdkConfigProvider by lock.lock.withLock { di.inject(SdkConfigProvider::class) }
    private val analytics: Analytics by lock.lock.withLock { di.inject(Analytics::class) }

    // variables
    private var observingFloatingScopeId: Int? = null
    /**
     * Each observer's job is cancelled before it is relaunched, so at most one collector of each
     * kind runs; a null tag to play cancels all of these jobs.
     */
    private var playingTagPlacementObserving: Job? = null
    private var playingTagStateObserving: Job? = null
    private var playingTagExposureObserving: Job? = null
    private var playingTagFloatingScopeObserving: Job? = null

    /**
     * Maps tag id to scope id to the wrapper shown there. addFloatingView puts an entry, and
     * tryRemoveFloatingView drops it and removes the tag's inner map once it is empty.
     */
    internal val displayedFloatingViews: MutableMap<TagId, MutableMap<Int, FloatingPlacementWrapper>> = mutableMapOf()

    /**
     * Scope ids where the close button was pressed. canFloat and addFloatingView refuse any scope
     * listed here, and nothing in this class removes an id.
     */
    internal val floatingClosed = mutableSetOf<Int>()

    /** Lifecycle observer registered for each displayed floating wrapper. */
    private val floatingObservers = mutableMapOf<FloatingPlacementWrapper, LifecycleEventObserver>()

    /**
     * collectLatest cancels the block still running for an older tag. enableFloating is read again
     * on each emission, and when it is off, null is passed so every observer stops.
     */
    override fun init() {
        log(TAG, "init called")
        coroutineScope.launch {
            playbackManager.tagToPlay.collectLatest { tagIdOptional ->
                val enableFloating = sdkConfigProvider.config.value.enableFloating
                log(TAG, "tag to play changed to $tagIdOptional, enableFloating=$enableFloating")
                if (enableFloating) {
                    updateFloatingPlacements(tagIdOptional)
                } else {
                    updateFloatingPlacements(null)
                }
            }
        }
    }

    /**
     * Only when the placement, its current floating scope, the local tag and its floating config
     * are all present are the three observers (re)started, in that order; each one replaces the
     * job of its own kind.
     */
    private fun updateFloatingPlacements(tagIdOptional: TagId?) {
        log(TAG, "updateFloatingPlacements() called with: tagIdOptional = $tagIdOptional")
        if (tagIdOptional != null) {
            val placement = placementsManager.placementsByTag.value[tagIdOptional]
            if (placement != null) {
                val floatingScope = placement.floatingScope.value
                if (floatingScope != null) {
                    val tag = tagsProvider.localTags.value[tagIdOptional]
                    if (tag != null) {
                        val configFloating = tag.playerConfig.objFloating
                        if (configFloating != null) {
                            observePlacementOfPlayingTag(tag, configFloating)
                            observeTagPlayingState(tag, placement, floatingScope, configFloating)
                            observeFloatingScopeOfPlayingTag(tag.tagId, placement)
                        } else {
                            log(TAG, "no floating configuration for tag $tagIdOptional")
                        }
                    } else {
                        log(TAG, "no local tag for tag $tagIdOptional")
                    }
                } else {
                    log(TAG, "no floating scope for tag $tagIdOptional")
                }
            } else {
                log(TAG, "no placement for tag $tagIdOptional")
            }
        } else {
            // With no tag, the observers stop and the scope id is cleared, so the next tag's first
            // scope counts as a change in observeFloatingScopeOfPlayingTag.
            log(TAG, "no tag to play")
            playingTagPlacementObserving?.cancel()
            playingTagStateObserving?.cancel()
            playingTagExposureObserving?.cancel()
            playingTagFloatingScopeObserving?.cancel()
            observingFloatingScopeId = null
        }
    }

    /**
     * Adds a floating copy while the tag plays and its scope was not closed, and removes it after
     * playback stops if the tag sits in a visible inline placement.
     */
    private fun observeTagPlayingState(
        tag: PlayerTag,
        @Suppress("UNUSED_PARAMETER") playerPlacement: PlayerPlacement,
        scope: ViewGroup,
        configFloating: PlayerConfigFloating
    ) {
        playingTagStateObserving?.cancel()
        playingTagStateObserving = coroutineScope.launch {
            // combine over a single flow emits each of its values as a one-element array, so this
            // just collects the playing state.
            combine(tag.playingState) { array ->
                array[0]
            }.collect { playingState ->
                log(TAG, "observeTagPlayingState: playingState = $playingState")
                // The closed and duplicate checks are made again inside addFloatingView's post, so
                // repeated playing emissions add at most one copy per tag and scope.
                if (canFloat(playingState, scope)) {
                    val targetPlacement = tag.attachedToPlacement.value
                    if (targetPlacement != null) {
                        val placementView = placementsProvider.getPlacementView(targetPlacement.placementId)
                        if (placementView != null) {
                            addFloatingView(placementView, tag, scope, configFloating, "playing(${tag.who})")
                        } else {
                            loge(TAG, "no placement view for ${targetPlacement.placementId}")
                        }
                    } else {
                        logw(TAG, "tag is playing but not attached to placement")
                    }
                } else if (!playingState.isPlaying) {
                    val targetPlacement = tag.attachedToPlacement.value
                    // If the tag is not attached, sits in a floating placement or its placement is
                    // not visible, the floating copy is kept while playback is stopped.
                    if (targetPlacement != null && targetPlacement.type !is PlacementType.Floating && targetPlacement.placementVisible) {
                        tag.attachedToPlacement.value?.floatingScope?.value?.let { floatingScope ->
                            // The tag is looked at again inside the post, as addFloatingView
                            // does: a copy added since it started playing again stays.
                            floatingScope.post {
                                if (!tag.playingState.value.isPlaying) {
                                    tryRemoveFloatingView(tag.tagId, floatingScope, "notPlaying(${tag.who})")
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /** @return bool if floating view can be added */
    internal fun canFloat(playingState: AdPlayerPlayingState, scope: ViewGroup) = playingState.isPlaying && !wasClosed(scope)

    /**
     * Watches which placement the tag is attached to and removes the floating copy from the new
     * placement's floating scope once that placement is visible with a view.
     */
    private fun observePlacementOfPlayingTag(
        tag: PlayerTag,
        configFloating: PlayerConfigFloating
    ) {
        playingTagPlacementObserving?.cancel()
        playingTagPlacementObserving = coroutineScope.launch {
            tag.attachedToPlacement.collectLatest { currentPlacement ->
                // on placement change
                if (currentPlacement != null) {
                    log(TAG, "placement for tag ${tag.who} changed to ${currentPlacement.placementId}")
                    // If no view is found for the placement id, nothing is removed.
                    val placement = placementsProvider.getPlacementView(currentPlacement.placementId)
                    if (placement != null) {
                        if (currentPlacement.placementVisible) {
                            // When the tag moves to a visible placement, its floating copy in that
                            // placement's scope is removed, on the scope's thread as the other
                            // removals, but ahead of them: only a copy already shown goes, and
                            // one that the playing state asked for meanwhile is still added.
                            placement.logic.floatingScope.value?.let { floatingScope ->
                                Handler(Looper.getMainLooper()).postAtFrontOfQueue {
                                    tryRemoveFloatingView(tag.tagId, floatingScope, "notFloating(${tag.who})")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restarts the whole setup when the placement's floating scope changes to another view group,
     * or stops it when the scope becomes null.
     */
    private fun observeFloatingScopeOfPlayingTag(tagId: TagId, placement: PlayerPlacement) {
        log(TAG, "observeFloatingScopeOfPlayingTag() called with: placement = $placement")
        playingTagFloatingScopeObserving?.cancel()
        playingTagFloatingScopeObserving = coroutineScope.launch {
            placement.floatingScope.collect { scope ->
                if (scope?.getScopeId() != observingFloatingScopeId) {
                    log(TAG, "observeFloatingScopeOfPlayingTag: floating scope changed to ${scope?.getScopeId()}")
                    // The id is stored before updateFloatingPlacements relaunches this collector,
                    // so if the new collector gets the same scope again, the ids match and it does
                    // not recurse.
                    observingFloatingScopeId = scope?.getScopeId()
                    updateFloatingPlacements(if (scope != null) tagId else null)
                }
            }
        }
    }

    /**
     * Does nothing unless a wrapper is recorded for this tag and scope. Otherwise it detaches the
     * wrapper from the floating layer, unregisters its lifecycle observer and drops its entry;
     * e.g. {T: {5: w}} removing (T, scope 5) leaves an empty map.
     */
    private fun tryRemoveFloatingView(tagId: TagId, scope: ViewGroup, reason: String) {
        log(TAG, "tryRemoveFloatingView() called with: tagId = $tagId, scope = ${scope.getScopeId()}, reason = $reason, displayedFloatingViews = ${displayedFloatingViewsAsString()}")
        if ((displayedFloatingViews[tagId]?.containsKey(scope.getScopeId())) == true) {
            val toRemove = displayedFloatingViews[tagId]?.get(scope.getScopeId())
            if (toRemove != null) {
                log(TAG, "tryRemoveFloatingView($reason): removing floating placement (${scope.getScopeId()})")
                scope.floatingLayer.removeView(toRemove)
                // The observer leaves floatingObservers even if the scope has no lifecycle owner
                // now, so a later ON_DESTROY cannot act on a wrapper removed here.
                floatingObservers.remove(toRemove)?.let { scope.findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(it) }
                log("$TAG-bottomLine", "removed floating placement for ${toRemove.placementLabel} because $reason")
                displayedFloatingViews[tagId]?.remove(scope.getScopeId())


                if (displayedFloatingViews[tagId]?.isEmpty() == true) {
                    displayedFloatingViews.remove(tagId)
                }
            }
        }
    }

    private fun displayedFloatingViewsAsString(): List<String> =
        displayedFloatingViews.map { map -> "[TagId(${map.key}):${map.value.map { "[ScopeId(${it.key}):${it.value.placementLabel}]" }}]" }

    @Suppress("SameParameterValue")
    private fun addFloatingView(
        placement: AdPlayerPlacementView,
        tag: PlayerTag,
        scope: ViewGroup,
        floatingConfig: PlayerConfigFloating,
        reason: String
    ) {
        // Everything below runs when the scope's queue reaches it, so the closed and
        // already-displayed checks see the state at that moment, not at the time of the call.
        scope.post {
            if (wasClosed(scope)) return@post
            if (isAlreadyDisplayed(tag.tagId, scope.getScopeId())) return@post

            log(TAG, "addFloatingView() called with: tagId = ${tag.who}, scope = ${scope.getScopeId()}, floatingConfig = $floatingConfig")
            log(TAG, "addFloatingView: closed=$floatingClosed")

            tryRemoveFloatingView(tag.tagId, scope, "addFloatingView(${tag.who})")


            val wrapper = FloatingPlacementWrapper(scope.context)

            val configFloating: PlayerConfigFloating? = tag.playerConfig.objFloating
            val configContent: PlayerConfigContent? = tag.playerConfig.objContent
            val placementId = configContent?.cmsId

            // The split view is used only for a BOTTOM position with a content cmsId while
            // enableSplit is on. Its position comes from the tag config read here, while size and
            // margins use the floatingConfig passed in.
            val placementLogic = if (configFloating?.position == Position.BOTTOM && placementId != null && sdkConfigProvider.config.value.enableSplit) {
                FloatingSplitPlacementView(scope, placement.placementId, placement.allowFloatingAbove, configFloating, placementId)
            } else {
                FloatingPlacementView(scope, placement.placementId, placement.allowFloatingAbove)
            }
            with(placementLogic) {
                label = "floating_${tag.who}"
                setPriorityInternal(100)
            }
            // The wrapper fills the scope's floating layer. The placement inside it is sized and
            // aligned by wrapperParams.
            val sizeParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Width is the portrait display width, or the display height in other orientations,
            // times floatingConfig.size; e.g. 1080 px times 0.4 gives 432.
            val displayData = deviceInformationResolver.displayData
            @Dimension val baseDimen = if (deviceInformationResolver.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                displayData.widthPx
            } else {
                displayData.heightPx
            }
            @Dimension val calculatedWidth = baseDimen * floatingConfig.size

            @Dimension val widthInDp = getAsWidth(calculatedWidth)
            // The height is asked from the tag for the width from getAsWidth and the placement
            // type.
            @Dimension val desiredHeight = tag.getPlacementHeightForWidth(widthInDp, placementLogic.type)
            // TOP and BOTTOM halve the tag's height, so a desired 240 becomes 120; other positions
            // keep it.
            val finalHeight = if (floatingConfig.position == Position.TOP || floatingConfig.position == Position.BOTTOM) {
                desiredHeight.value * 0.5f
            } else {
                desiredHeight.value.toFloat()
            }
            val finalWidth = calculatedWidth

            // Both sizes are truncated to Int.
            val wrapperParams = RelativeLayout.LayoutParams(finalWidth.toInt(), finalHeight.toInt())

            @Dimension val marginLeft: Int
            @Dimension val marginRight: Int
            // The split view gets no side margins. TOP and BOTTOM copy the inline placement's
            // offsets inside the scope, divided by the display scale (48 px at scale 3 gives 16)
            // and scaled back by getScaled below. Corner positions use the config margins.
            if (placementLogic is FloatingSplitPlacementView) {
                marginLeft = 0
                marginRight = 0
            } else {
                if (floatingConfig.position == Position.TOP || floatingConfig.position == Position.BOTTOM) {
                    marginLeft = ((placement.left - scope.left) / displayData.scale).toInt() // px -> dp
                    marginRight = ((scope.right - placement.right) / displayData.scale).toInt() // px -> dp
                } else {
                    marginLeft = floatingConfig.marginLeft
                    marginRight = floatingConfig.marginRight
                }
            }

            wrapperParams.setMargins(
                displayData.getScaled(marginLeft),
                displayData.getScaled(floatingConfig.marginTop),
                displayData.getScaled(marginRight),
                displayData.getScaled(floatingConfig.marginBottom)
            )
            // BOTTOM is pinned bottom-left and TOP is centred horizontally. Any position not
            // listed gets no rule, so RelativeLayout puts it at the top-left.
            when (floatingConfig.position) {
                Position.TOP_LEFT -> {
                    wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                Position.TOP_RIGHT -> {
                    wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
                Position.BOTTOM_LEFT, Position.BOTTOM -> {
                    wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                Position.BOTTOM_RIGHT -> {
                    wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
                Position.TOP -> {
                    wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    wrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                }
                else -> Unit
            }
            wrapper.addView(placementLogic, wrapperParams)
            wrapper.placementLabel = placementLogic.logic.who
            // The room for the button is its size plus the scaled button margin on both sides,
            // e.g. 60 + 2×12 = 84 px. It is added only when the floating position and the button
            // sit on the same edge.
            if (configFloating?.closeBtn == true) {
                val adConfig = sdkConfigProvider.config.value
                val roomForButton = tag.getCloseButtonSize(adConfig, displayData) + (displayData.getScaled(adConfig.floatingCloseButtonMarginFromPlayer) * 2)
                when {
                    floatingConfig.position.isTop() && tag.closeButtonPosition.isTop() -> {
                        // close button on top
                        addExtraSpaceOnTop(placementLogic, roomForButton)
                    }
                    floatingConfig.position.isBottom() && tag.closeButtonPosition.isBottom() -> {
                        // close button on bottom
                        addExtraSpaceOnBottom(placementLogic, roomForButton)
                    }
                }
            }
            placementLogic.attachPlayerTag(tag.tagId.value)
            scope.floatingLayer.addView(wrapper, sizeParams)
            log("$TAG-bottomLine", "added floating placement for ${tag.who} because $reason")
            placementLogic.bringToFront()
            // The tag's inner map is created on first use; the wrapper is recorded in it only
            // after the lifecycle observer is set up.
            if (displayedFloatingViews[tag.tagId] == null) {
                displayedFloatingViews[tag.tagId] = mutableMapOf()
            }
            // remove the floating placement when the container is destroyed by lifecycle
            scope.findViewTreeLifecycleOwner()?.lifecycle?.addObserver(
                object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            for (childView in scope.floatingLayer.children.filter { it is FloatingPlacementWrapper }) {
                                log(TAG, "onStateChanged: floating scope of floating placement ${(childView as? FloatingPlacementWrapper)?.placementLabel} was destroyed")
                                scope.floatingLayer.removeView(childView)
                            }
                            displayedFloatingViews[tag.tagId]?.remove(scope.getScopeId())
                            floatingObservers.remove(wrapper)
                            scope.findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(this)
                        }
                    }
                }.also { floatingObservers[wrapper] = it })
            displayedFloatingViews[tag.tagId]?.put(scope.getScopeId(), wrapper)
        }
    }

    /**
     * The cast holds because the placement was added to the wrapper with RelativeLayout params.
     * The button room is added on top of the margin from setMargins.
     */
    private fun addExtraSpaceOnBottom(placementLogic: FloatingPlacementView, roomForButton: Int) {
        placementLogic.updateLayoutParams<RelativeLayout.LayoutParams> {
            this.bottomMargin += roomForButton
        }
    }

    private fun addExtraSpaceOnTop(placementLogic: FloatingPlacementView, roomForButton: Int) {
        placementLogic.updateLayoutParams<RelativeLayout.LayoutParams> {
            this.topMargin += roomForButton
        }
    }

    /**
     * True only when a wrapper for this tag is recorded under this scope id.
     */
    private fun isAlreadyDisplayed(tagId: TagId, scopeId: Int) = displayedFloatingViews[tagId]?.containsKey(scopeId) == true

    /**
     * Looks the scope id up in floatingClosed, so one close bars every tag from that scope.
     */
    private fun wasClosed(scope: ViewGroup): Boolean {
        val closed = floatingClosed.contains(scope.getScopeId())
        if (closed) {
            log(TAG, "addFloatingView: already closed")
            return true
        } else {
            return false
        }
    }

    /**
     * The scope is marked closed at once on the caller's thread, so any add still waiting in the
     * queue is refused. The removal is posted to the scope, and the analytics event may carry a
     * null tag if the id is not in localTags.
     */
    override fun onCloseClicked(tagId: TagId, scope: ViewGroup) {
        log(TAG, "onCloseClicked() called with: tagId = $tagId, scope = ${scope.getScopeId()}, ${displayedFloatingViewsAsString()}")
        floatingClosed += scope.getScopeId()
        scope.post {
            tryRemoveFloatingView(tagId, scope, "closeButtonClick")
        }
        analytics.onAnalyticsEvent(AnalyticsEvent.UserInteraction("close-floating", tagsProvider.localTags.value[tagId]))
    }
}

/** The display's orientation, as [DeviceInformationResolver.orientation] tells. */
private fun DeviceInformationResolver.getOrientation() = orientation
