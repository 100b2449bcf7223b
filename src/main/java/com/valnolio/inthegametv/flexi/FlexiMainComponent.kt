/*
 * A FrameLayout that inflates a data-bound layout, hands presentation models to its view model and
 * passes calls on to the renderer inside that layout. Setting flexiPresentation locks the
 * renderer's presentable state before attaching the model, and awaitPresentableLock suspends on
 * that same state. waitTillRendererReady suspends until the renderer reports AVAILABLE. Each
 * constructor calls initializeLayout, so binding is set before any other member can read it.
 */
package com.valnolio.inthegametv.flexi

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.view.children
import com.valnolio.inthegametv.databinding.FlexiMainComponentBinding
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.model.DataItem
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.flexi.domain.model.FlexiInteractionOptions
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull

class FlexiMainComponent: LifecycleAwareFrameLayout {
    @PublishedApi
    internal lateinit var binding: FlexiMainComponentBinding
    private val viewModel = FlexiMainComponentViewModel()

    var onCloseDelegate: () -> Unit = {}
    var onEngageDelegate: (button: FlexiButtonComponent, isChecked: Boolean) -> Unit = {_, _ -> }

    data class TimerState(val time: Long, val duration: Long)
    /**
     * Starts at TimerState(0, 0) until updateTimer runs. StateFlow drops equal values, so calling
     * updateTimer again with the same time and duration emits nothing new to collectors.
     */
    private val _timerState = MutableStateFlow(TimerState(0, 0))
    val timerState = _timerState.asStateFlow()

    fun updateTimer(time: Long, duration: Long) {
        _timerState.value = TimerState(time, duration)
    }


    constructor(context: Context) : super( context) {
        initializeLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super( context, attrs){
        initializeLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super( context, attrs, defStyleAttr){
        initializeLayout()
    }

    /**
     * Reads null when no model is attached.
     */
    var flexiPresentation: FlexiPresentation?
        get() = viewModel.flexiModel.value
        set(value){
            // flexi shall (re)acquire lock when presenting a new flexi
            IFlexiWaitable.tryLock(binding.renderer.presentingLock.presentableState)
            // The lock is tried before the model is attached, so a caller of awaitPresentableLock
            // waits on the state that belongs to this presentation.
            viewModel.onAttachModel(value)
        }



    fun getFocusableList(): List<FlexiBaseComponent<*>>  = binding.renderer.focusableList

    // the inlined body reads the binding directly
    inline fun <reified T : FlexiObjectComponent> getObjectsIfAny() : List<T> =
        binding.renderer.children
            .filterIsInstance<T>()
            .toList()

    fun commitClosing(){
        binding.renderer.commitClosing()
    }

    /**
     * A getter with no backing field, so every read asks the renderer again rather than keeping
     * the first value.
     */
    val initialFocus get() = binding.renderer.initialFocus

    /**
     * The timeout goes straight to waitTillReady, for example the waitOnReadyTimeout of a
     * presentation.
     */
    suspend fun awaitPresentableLock(timeout: Long) =
        IFlexiWaitable.waitTillReady(binding.renderer.presentingLock.presentableState, timeout)

    data class FlexiPresentation(
        val flexi: Flexi,
        val interactionOptions: FlexiInteractionOptions,
        val containerWidth: Int, val containerHeight: Int,
        val screenWidth: Int, val screenHeight: Int,
        val portraitContainerWidth : Double?,
        val portraitContainerHeight : Double?,
        var isInterruptible: Boolean = true,
        var isRawData:Boolean = false,
        var closeByTimer: Boolean = true) {

        // Falls back to 0 when launch is null or getWaitOnReadyNotNull returns null. waitOnReady
        // is true only for values above zero, so a timeout of 0 or less means no waiting.
        val waitOnReadyTimeout: Long get() = flexi.flexiModel.launch?.getWaitOnReadyNotNull()?: 0

        val waitOnReady: Boolean get() = waitOnReadyTimeout>0

        suspend fun fireAnalytics() = sendFlexiAnalytics()

        // Runs prepare with the container, screen and portrait sizes on every construction. copy()
        // also calls the primary constructor, so it prepares the flexi again.
        init {
            flexi.prepare(containerWidth, containerHeight, screenWidth, screenHeight, portraitContainerWidth, portraitContainerHeight)
        }
    }

    data class InteractionRequest(val dataItems: List<DataItem>, val feedbackTimeSeconds: Int?, val id: String, val answer: String)
    data class InteractionResult(val updatedDataItems: List<DataItem>, val correctAnswer: String?, val userAnswer: String?, val prize: String?)
    data class PrepareInteractionConfig(val title: String, val dataItems: List<DataItem>, val userAnswer: String?, val correctAnswer: String?)

    /**
     * Both delegates start as no-op lambdas, so calling this before onCloseDelegate is assigned
     * does nothing beyond logging.
     */
    fun onClose(){
        Logger.d(this::class.java.simpleName, "onError call onErrorDelegate()")
        onCloseDelegate()
    }

    fun displayGalleryItem(tag: String, classIds: List<String>){
        binding.renderer.displayGalleryItem(tag, classIds)
    }

    private fun initializeLayout() {
        // Inflating with attachToParent set to true puts the layout inside this view. Setting
        // lifecycleOwner lets the layout's bindings observe the view model for as long as this
        // view's lifecycle allows.
        binding = FlexiMainComponentBinding.inflate(LayoutInflater.from(context),this, true)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
    }

    // awaiting on this flow allows to await initialization of renderer
    suspend fun waitTillRendererReady():FlexiRenderer.FlexiRendererStatus? =
        binding.renderer.flexiRendererStatus.firstOrNull {
            it == FlexiRenderer.FlexiRendererStatus.AVAILABLE
        }

}
