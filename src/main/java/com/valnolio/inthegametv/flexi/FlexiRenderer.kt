/*
 * Builds an on-screen Flexi presentation and swaps it in for the previous one.
 * buildPresentableUnit assembles a PresentableFlexiUnit off-screen: it registers fonts, builds the
 * background and one object component per model object, and collects readiness waitables. proceed
 * then takes the presenting lock and, under a mutex, cleans the old content. It attaches the new
 * views, animates the objects in, releases the lock, requests focus and fires analytics. State
 * shared between these steps is the current model, the mutex, the presenting lock and the
 * BUSY/AVAILABLE status flow, and focusSearch moves focus between object components that have
 * focusable rows.
 */
package com.valnolio.inthegametv.flexi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.display.FlexiImageComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiLabelComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiQrCodeComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiColumnComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.components.video.FlexiVideoComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import com.valnolio.inthegametv.flexi.domain.model.FlexiObjectAnimations
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.flexi.utils.DesignUtils
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.utils.AnimationUtils
import com.valnolio.inthegametv.utils.DirectionHelper
import com.valnolio.inthegametv.utils.ImageUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.RemoteFontManager
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import com.valnolio.inthegametv.utils.RemoteFontManager.prepareAddFonts

class FlexiRenderer : LifecycleAwareFrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Set to BUSY at the start of clean and back to AVAILABLE once the old views are removed and
     * the gif player is released.
     */
    enum class FlexiRendererStatus {
        BUSY,
        AVAILABLE
    }

    /**
     * A single state flow that starts READY; proceed tries to lock it before queuing its work, and
     * clean and the presenting path unlock it, so callers waiting on this waitable block while
     * content is being swapped.
     */
    class PresentingLock : IFlexiWaitable {
        val presentableState =
            MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(IFlexiWaitable.FlexiWaitableState.READY)
        override val waitableStates =
            mutableListOf<StateFlow<IFlexiWaitable.FlexiWaitableState>>(presentableState)
    }

    /**
     * Everything prepared for one presentation before it is attached; waitableList is filled by
     * buildChildren, the background builders, preloadFonts and preloadObjectGallery, and
     * flexiObjects keeps the same order as the model's objects.
     */
    data class PresentableFlexiUnit(
        val flexiPresentation: FlexiMainComponent.FlexiPresentation,
        val flexiObjects: MutableList<FlexiObjectComponent>,
        val backgroundImageView: ImageView,
        val backgroundView: FrameLayout,
        val waitableList: MutableList<IFlexiWaitable>,
        val gifPlayer: GifPlayer?,
        val flexiController: FlexiController
    ) {
        /**
         * Empties the readiness list and releases the gif player but leaves the views attached
         * wherever they are.
         */
        fun clear() {
            waitableList.clear()
            gifPlayer?.release()
        }

        // timeout is in seconds
        suspend fun awaitFlexi(timeout: Long): Boolean {
            // The timeout is multiplied by 1000 to get milliseconds, so 5 waits up to 5000 ms; on
            // timeout the null result falls back to true unless some video column is still not
            // ready, while a false from awaitFlexiInternal is returned as is.
            return withTimeoutOrNull(1000 * timeout) {
                awaitFlexiInternal()
            } ?: !hasNotReadyVideoElement()
        }

        /**
         * Flattens every waitable's state flows and waits on them one after another with no limit
         * of its own, returning false at the first one that reports failure; an empty list counts
         * as ready.
         */
        suspend fun awaitFlexiInternal(): Boolean {
            val readyFlow = waitableList.map { it.waitableStates }.flatten()
            if (readyFlow.isEmpty()) return true
            readyFlow.forEach { state ->
                if (!IFlexiWaitable.waitTillReady(state, Long.MAX_VALUE)) {
                    return false
                }
            }
            return true
        }

        /**
         * Walks object components to their not-ready columns and then to those columns' not-ready
         * elements, and reports true only if one of those is a column holding a video component
         * that is not ready.
         */
        private fun hasNotReadyVideoElement(): Boolean {
            return flexiObjects
                .asSequence()
                .filterIsInstance<FlexiObjectComponent>()
                .map {
                    it.hasNotReadyColumns()
                }
                .flatten()
                .map {
                    it.hasNotReadyElements()
                }
                .flatten()
                .filter {
                    it is FlexiColumnComponent
                }
                .any {
                    ((it as FlexiColumnComponent).childComponent as? FlexiVideoComponent)?.isNotReady() == true
                }
        }
    }

    /**
     * Serializes the clean-and-present blocks launched by proceed, so a second proceed cannot
     * interleave with one still running.
     */
    private val mutex = Mutex()
    /**
     * The unit currently on screen; set inside proceed and reset to null at the end of clean.
     */
    internal var model: PresentableFlexiUnit? = null
    val presentingLock = PresentingLock()

    private val _flexiRendererStatus = MutableStateFlow(FlexiRendererStatus.AVAILABLE)
    val flexiRendererStatus = _flexiRendererStatus.asStateFlow()

    /**
     * Recomputed on each access from the attached object components: rows, then columns, keeping
     * only columns with a focusable child and returning those children.
     */
    val focusableList: List<FlexiBaseComponent<*>>
        get() {
            return children
                .filterIsInstance<FlexiObjectComponent>()
                .map { it.rows }
                .flatten()
                .map { it.columns }
                .flatten()
                .filter { it.hasFocusableChild }
                .mapNotNull { it.childComponent }
                .toList()
        }

    /**
     * toList copies the child list first, so views removed or added during onClosing do not
     * disturb the iteration.
     */
    fun commitClosing() {
        children
            .filterIsInstance<FlexiObjectComponent>()
            .toList()
            .forEach { it.onClosing() }
    }

    /**
     * Checks direct children only and returns at the first match.
     */
    inline fun <reified T> hasObjects(): Boolean {
        children.forEach { child ->
            if (child is T) {
                return true
            }
        }
        return false
    }

    inline fun <reified T> getObjectsIfAny(): List<T> {
        return children.filterIsInstance<T>().toList()
    }

    suspend fun processPendingActions() {
        processCommitOnReady()
    }

    /**
     * Does nothing when no model is attached.
     */
    private fun commitOnReady() {
        model?.waitableList?.forEach { it.onReady() }
    }

    /**
     * Nothing built here is attached to the renderer yet; proceed adds the views later.
     */
    fun buildPresentableUnit(
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        gifPlayer: GifPlayer?,
        flexiController: FlexiController
    ): PresentableFlexiUnit =
        PresentableFlexiUnit(
            flexiPresentation,
            mutableListOf(),
            ImageView(context),
            FrameLayout(context),
            mutableListOf(),
            gifPlayer,
            flexiController
        ).apply {
            context.prepareAddFonts(
                this.flexiPresentation.flexi.flexiModel.fonts ?: emptyList(),
                LibraryModule.environment.resourceBaseURL
            )
            // A background is built only when the launch section defines one.
            flexiPresentation.flexi.flexiModel.launch
                ?.background
                ?.toBackground()
                ?.let { buildBackground(it, this) }

            buildChildren(flexiPresentation, this)

            (flexiPresentation.flexi.flexiModel.launch?.getWaitOnReadyNotNull() ?: 0L).let {
                // Fonts and gallery images become extra waitables only for a positive
                // wait-on-ready value; a missing launch section yields 0 and skips both.
                if (it > 0) {
                    preloadFonts(this)
                    preloadObjectGallery(flexiPresentation.flexi.flexiModel, this)
                }
            }
        }

    /**
     * The presenting lock is taken synchronously, before the async block runs, so waiters see it
     * as busy at once; with a null model the renderer is only cleaned.
     */
    fun proceed(
        model: PresentableFlexiUnit?,
        doRezize: () -> Unit = {}
    ) {
        Logger.d(this::class.java.simpleName, "proceed $model")
        if (model == null) {
            IFlexiWaitable.tryLock(presentingLock.presentableState)
            executeAsync {
                mutex.withLock {
                    clean()
                }
            }
        } else {
            IFlexiWaitable.tryLock(presentingLock.presentableState)
            executeAsync {
                mutex.withLock {
                    clean()
                    // Keeps the new content invisible while it is being attached, until
                    // presentObjects has queued the objects.
                    alpha = 0.0f
                    this@FlexiRenderer.model = model
                    // The background view is added before the image view, so the image draws on
                    // top of it.
                    addView(model.backgroundView)
                    addView(model.backgroundImageView)
                    presentObjects(model) {
                        doRezize()
                    }
                    Logger.d(this@FlexiRenderer::class.java.simpleName, "proceed build")
                    Logger.d(
                        this@FlexiRenderer::class.java.simpleName,
                        "proceed waiting waitOnReadyTimeout ${model.flexiPresentation.waitOnReadyTimeout} list ${model.waitableList}"
                    )
                    alpha = 1.0f
                    // Content is attached at this point, so waiters on the presenting lock may
                    // proceed.
                    IFlexiWaitable.tryUnlock(presentingLock.presentableState)
                    processDisplayingFlow()
                    // Runs while the mutex is still held, so its animation-in delay also holds
                    // back any following proceed.
                    processPendingActions()
                    lifecycleScope.launch {
                        this@FlexiRenderer.fireAnalytics(model.flexiPresentation)
                    }
                }
            }
        }
    }

    /**
     * Each object component is paired with the model object at the same index, and components
     * without a matching model entry are skipped. Views are added GONE, then shown and animated in
     * a posted runnable, so this happens after the current pass has finished.
     */
    private fun presentObjects(
        presentableFlexiUnit: PresentableFlexiUnit,
        onResize: () -> Unit
    ) {
        var idx = 0
        presentableFlexiUnit.flexiObjects.forEachIndexed { index, view ->
            presentableFlexiUnit.flexiPresentation.flexi.flexiModel.objects?.getOrNull(index)
                ?.also { flexiObject ->
                    view.visibility = View.GONE
                    addView(view)

                    val animationIn = flexiObject.animations ?: FlexiObjectAnimations.DEFAULT
                    // idx changes before the posted runnable runs, so its current value is copied;
                    // onResize fires only for the first object actually added.
                    val copyIdx = idx
                    post {
                        if (copyIdx == 0) {
                            onResize()
                        }
                        view.visibility = View.VISIBLE
                        with(AnimationUtils) {
                            view.processAnimationInOptions(
                                animationOptions = AnimationOptions.toAnimationOptions(animationIn),
                                animateFade = animationIn.animationInFade == true,
                                animationDelay = animationIn.animationInDelay ?: 0L,
                                childView = view,
                                screenWidth = presentableFlexiUnit.flexiPresentation.screenWidth.toLong(),
                                screenHeight = presentableFlexiUnit.flexiPresentation.screenHeight.toLong()
                            )
                        }
                    }

                    idx++
                }
        }
    }

    /**
     * Applies only when there is a model and its presentation waits on ready.
     */
    private suspend fun processCommitOnReady() {
        val flexiPresentation = model
            ?.flexiPresentation
            ?: return

        if (!flexiPresentation.waitOnReady) {
            return
        }

        Logger.d(this::class.java.simpleName, "commitOnReady")
        // The launch in-animation time, 0 if absent, is used as a delay in milliseconds before the
        // waitables are told they are ready.
        val displayDelay = model
            ?.flexiPresentation?.flexi?.flexiModel?.launch?.animations?.animationInTime ?: 0L

        delay(displayDelay)
        commitOnReady()
        model?.gifPlayer?.commitOnReady()

        // Focus is requested again after the ready commit, in addition to the request made right
        // after presenting.
        processDisplayingFlow()
    }

    private fun processDisplayingFlow() {
        lifecycleScope.launch {
            requestFlexiFocus()
        }
    }

    /**
     * One NOT_READY flow that is set READY once RemoteFontManager.awaitFonts returns, wrapped as a
     * waitable so awaitFlexi also waits for the fonts.
     */
    private fun preloadFonts(presentableFlexiUnit: PresentableFlexiUnit) {
        val fontFlowList = mutableListOf<MutableStateFlow<IFlexiWaitable.FlexiWaitableState>>()
        val fontFlow =
            MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(IFlexiWaitable.FlexiWaitableState.NOT_READY(
                "PreloadFonts"
            ))
        fontFlowList.add(fontFlow)
        lifecycleScope.launch {
            RemoteFontManager.awaitFonts()
            fontFlow.value = IFlexiWaitable.FlexiWaitableState.READY
        }
        presentableFlexiUnit.waitableList.add(object : IFlexiWaitable {
            override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>> = fontFlowList
        })
    }

    fun fireAnalytics(model: FlexiMainComponent.FlexiPresentation) {
        lifecycleScope.launch {
            model.fireAnalytics()
        }
    }

    /**
     * The gallery flows are added as a single waitable; with no image entries its list is empty
     * and it adds no waiting.
     */
    private fun preloadObjectGallery(
        model: FlexiModel,
        presentableFlexiUnit: PresentableFlexiUnit
    ) {
        val readyFlow = mutableListOf<StateFlow<IFlexiWaitable.FlexiWaitableState>>()
        readyFlow.addAll(preloadImageFromObjectGallery(model))
        val waitable = object : IFlexiWaitable {
            override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>> = readyFlow
        }
        waitable.also { presentableFlexiUnit.waitableList.add(it) }
    }

    /**
     * Only IMAGE gallery entries are preloaded, and a missing value is passed as an empty string.
     * Both the success and the failure callbacks mark the flow READY, so an image that fails to
     * load does not hold up readiness. A null gallery gives an empty list.
     */
    private fun preloadImageFromObjectGallery(model: FlexiModel): List<MutableStateFlow<IFlexiWaitable.FlexiWaitableState>> {
        val readyFlow = mutableListOf<MutableStateFlow<IFlexiWaitable.FlexiWaitableState>>()
        model.objectsGallery?.filter { it.type == FlexiColumnKind.IMAGE }
            ?.forEach { objGallery ->
                val image =
                    MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(IFlexiWaitable.FlexiWaitableState.NOT_READY("PreloadImageFromGallery"))
                readyFlow.add(image)
                ImageUtils.loadImage(
                    context,
                    objGallery.value ?: "",
                    { image.value = IFlexiWaitable.FlexiWaitableState.READY },
                    { image.value = IFlexiWaitable.FlexiWaitableState.READY }
                )
            }
        return readyFlow
    }

    /**
     * Objects are asked in child order and asking stops at the first one that takes focus; returns
     * true if any did.
     */
    suspend fun requestFlexiFocus(): Boolean {
        return children
            .mapNotNull { it as? FlexiObjectComponent }
            .firstOrNull { it.requestFlexiFocus() } != null
    }

    /**
     * The first object component in child order that has an initial focus; null if none has.
     */
    val initialFocus: FlexiBaseComponent<*>?
        get() {
            return children.mapNotNull { it as? FlexiObjectComponent }
                .mapNotNull { it.getInitialFocus() }
                .firstOrNull()
        }

    /**
     * Removes every FlexiBaseComponent child whose tag differs from the given one, so items
     * already shown under the same tag stay. It then builds one component per gallery entry whose
     * classId is listed. Entries of other kinds are skipped, and each built component is bound to
     * the current presentation and controller.
     */
    fun displayGalleryItem(tag: String, classIds: List<String>) {
        val element =
            model?.flexiPresentation?.flexi?.flexiModel?.objectsGallery?.filter { classIds.contains(it.classId) }

        children
            .toList()
            .filterIsInstance<FlexiBaseComponent<*>>()
            .filter { it.tag!=tag }
            .forEach { view ->
                removeView(view)
            }

        // With no model the element list is null, so nothing is added after the removal above.
        element?.forEach { e ->
            when (e.type) {
                FlexiColumnKind.LABEL -> FlexiLabelComponent(context)
                FlexiColumnKind.IMAGE -> FlexiImageComponent(context, ignoreWaitOnReady = true)
                FlexiColumnKind.QRCODE -> FlexiQrCodeComponent(context)
                FlexiColumnKind.VIDEO -> FlexiVideoComponent(context, ignoreWaitOnReady = true)
                else -> null
            }?.apply {
                this.tag=tag
                proceed(
                    e,
                    this@FlexiRenderer.model?.flexiPresentation?.waitOnReady ?: false,
                    null,
                    this@FlexiRenderer.model?.gifPlayer,
                    this@FlexiRenderer.model?.flexiPresentation!!,
                    this@FlexiRenderer.model?.flexiController!!
                )
            }?.also {
                addView(it)
            }
        }
    }

    /**
     * One object component per model object, in model order; every component goes into
     * flexiObjects, but it is registered as a waitable only when the presentation waits on ready.
     */
    private fun buildChildren(
        model: FlexiMainComponent.FlexiPresentation,
        presentableFlexiUnit: PresentableFlexiUnit
    ) {
        Logger.d(
            this::class.java.simpleName,
            "buildChildren model=$model"
        )
        model.flexi.flexiModel.objects?.forEach {
            val objectComponent = FlexiObjectComponent(context)
            objectComponent.proceed(
                model = it,
                waitOnReady = model.waitOnReady,
                gifPlayer = presentableFlexiUnit.gifPlayer,
                flexiPresentation = presentableFlexiUnit.flexiPresentation,
                flexiController = presentableFlexiUnit.flexiController
            )
            if (model.waitOnReady) {
                presentableFlexiUnit.waitableList.add(objectComponent)
            }
            presentableFlexiUnit.flexiObjects.add(objectComponent)
        }
    }

    /**
     * Both views fill the parent, and the image is loaded only for a non-empty image value. useMC
     * chooses between the gif player and the plain image loader, and the background view gets its
     * styling from DesignUtils either way.
     */
    private fun buildBackground(background: FlexiBackground, presentableFlexiUnit: PresentableFlexiUnit) {
        presentableFlexiUnit.backgroundView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        presentableFlexiUnit.backgroundImageView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        if (!background.image.isNullOrEmpty()) {
            if (background.useMC()) {
                buildImageBackgroundMC(presentableFlexiUnit.backgroundImageView, background, presentableFlexiUnit)
            } else {
                buildImageBackgroundNative(
                    presentableFlexiUnit.backgroundImageView,
                    background,
                    presentableFlexiUnit
                )
            }
        }
        with(DesignUtils) {
            presentableFlexiUnit.backgroundView.setBackground(background)
        }
    }

    /**
     * The ready flow is registered as a waitable only when the presentation waits on ready, and it
     * is handed to the gif player along with the frames, defaulting to FlexiVideoMetadata.DEFAULT,
     * and the manifest.
     */
    private fun buildImageBackgroundMC(
        backgroundImageView: ImageView,
        background: FlexiBackground,
        presentableFlexiUnit: PresentableFlexiUnit
    ) {
        val backgroundReadyFlow =
            MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(IFlexiWaitable.FlexiWaitableState.NOT_READY("FlexiBackground"))
        if (presentableFlexiUnit.flexiPresentation.waitOnReady) {
            presentableFlexiUnit.waitableList.add(object : IFlexiWaitable {
                override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>> =
                    listOf(backgroundReadyFlow)
            })
        }
        presentableFlexiUnit.gifPlayer?.preparePlayback(
            backgroundImageView,
            backgroundReadyFlow,
            background.image ?: "",
            background.frames ?: FlexiVideoMetadata.DEFAULT,
            null,
            lifecycleScope,
            presentableFlexiUnit.flexiPresentation.waitOnReady,
            background.manifest
        )
    }

    /**
     * Both the success and the failure callbacks mark the background ready, so a failed load does
     * not block awaitFlexi.
     */
    private fun buildImageBackgroundNative(
        backgroundImageView: ImageView,
        background: FlexiBackground,
        presentableFlexiUnit: PresentableFlexiUnit
    ) {
        val backgroundReadyFlow =
            MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(IFlexiWaitable.FlexiWaitableState.NOT_READY("FlexiBackground"))
        if (presentableFlexiUnit.flexiPresentation.waitOnReady) {
            presentableFlexiUnit.waitableList.add(object : IFlexiWaitable {
                override val waitableStates: List<StateFlow<IFlexiWaitable.FlexiWaitableState>> =
                    listOf(backgroundReadyFlow)
            })
        }
        ImageUtils.loadImageDrawable(
            backgroundImageView,
            background.image ?: "",
            { backgroundReadyFlow.value = IFlexiWaitable.FlexiWaitableState.READY },
            { backgroundReadyFlow.value = IFlexiWaitable.FlexiWaitableState.READY }
        )
    }

    /**
     * Order matters here: the frame cache is cleared and the status set to BUSY, the undo-resize
     * and object cleans run, and the overlap video rect is reverted. Then the views are removed
     * and the gif player released before the status returns to AVAILABLE and the model is dropped.
     */
    private suspend fun clean() {
        FlexiFrameResolver(context).clearCacheBlocking()
        _flexiRendererStatus.value = FlexiRendererStatus.BUSY
        // All object components are cleaned concurrently, and every clean finishes before the
        // views are removed.
        // The video resize is undone alongside the objects' out-animations.
        coroutineScope {
            listOf(async { CleanUndoResize(this@FlexiRenderer).run() }) + children
                .filterIsInstance<FlexiObjectComponent>()
                .map { async { it.clean() } }
                .toList()
        }.awaitAll()
        // Runs while the old model is still set, since the callback is read from it.
        model?.flexiController?.onRevertOverlapVideoRect?.invoke()
        delay(50)
        removeAllViews()
        model?.also {
            it.gifPlayer?.release()
        }
        _flexiRendererStatus.value = FlexiRendererStatus.AVAILABLE
        // Releases the lock taken by proceed, which is what ends the null-model path.
        IFlexiWaitable.tryUnlock(presentingLock.presentableState)
        model = null
    }

    /**
     * Moves focus linearly across object components that have a focusable row. Toward the end or
     * down, it goes to the next such object after the focused one, or keeps the current view when
     * none is left, so focus stays inside. Toward the start or up, it goes to the nearest earlier
     * one, or falls back to the default search. Example: focusable objects at positions 0, 2 and 3
     * with focus in 2 give focusedFocusableIndex 1 and focusedIndex 2. Down then picks object 3,
     * and up skips object 1 and picks object 0.
     */
    override fun focusSearch(focused: View?, direction: Int): View? {
        // Lazy, so the default search runs only on the branches that return it.
        val superResult by lazy { super.focusSearch(focused, direction) }

        val objects = children.mapNotNull { it as? FlexiObjectComponent }.toList()
        val focusableRows = objects
            .filter {  it.hasFocusableRow }
            .toList()

        val focusableObjectsSize by lazy {
            focusableRows.size
        }

        val focusedFocusableIndex: Int by lazy {
            val currentFocused = focusableRows.find { it.hasFocus() }
            if(currentFocused==null) {
                -1
            } else {
                focusableRows.indexOf(currentFocused)
            }
        }

        val focusedIndex: Int by lazy {
            val currentFocused = objects.find { it.hasFocus() }
            if(currentFocused==null) {
                -1
            } else {
                objects.indexOf(currentFocused)
            }
        }

        return when {
            DirectionHelper.isDirectionEnd(this, direction) || direction == FOCUS_DOWN -> {
                // With nothing focused the index is -1, so down or end goes to the first object
                // with a focusable row, if there is one.
                if(focusedFocusableIndex+1 < focusableObjectsSize) {
                    objects
                        .drop(focusedIndex+1)
                        .firstOrNull { it.hasFocusableRow }?.getInitialFocus() as View?
                } else {
                    focused
                }
            }
            DirectionHelper.isDirectionStart(this, direction) || direction == FOCUS_UP -> {
                // With nothing focused, or with focus in the first focusable object, the default
                // search decides.
                if(focusedFocusableIndex>0) {
                    objects
                        .take(focusedIndex)
                        .asReversed()
                        .firstOrNull { it.hasFocusableRow }?.getInitialFocus() as View?
                } else {
                    superResult
                }
            }
            else -> {
                superResult
            }
        }
    }
}
