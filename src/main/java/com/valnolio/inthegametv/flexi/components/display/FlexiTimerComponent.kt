/*
 * Draws a timer by rebuilding the elements of a timer template each time the controller's timer
 * state emits, and holds back readiness until the template's images have loaded. proceed starts
 * two coroutines on lifecycleScope. The first maps each template element through buildWithTimer on
 * the IO dispatcher and passes each result to buildChild on the main thread. The second prefetches
 * element and background images and unlocks childContentState once every prefetch flow reports
 * ready. buildChild keeps one child per template index, so later timer emissions update existing
 * children instead of creating new ones.
 */
package com.valnolio.inthegametv.flexi.components.display

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.components.video.FlexiVideoComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignBasic
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.ImageUtils
import com.valnolio.inthegametv.utils.UrlUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

@SuppressLint("ViewConstructor")
class FlexiTimerComponent(context: Context) :
    FlexiBaseComponent<FrameLayout>(context, FrameLayout(context)) {

    /**
     * Child components keyed by their template index; an entry is written once and then reused on
     * every later timer emission.
     */
    private val elements = mutableMapOf<Int, FlexiBaseComponent<*>>()

    override fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        super.proceed(
            model,
            waitOnReady,
            mainObjectComponent,
            gifPlayer,
            flexiPresentation,
            flexiController
        )

        // When timerState is null, the safe call skips collect and no children are ever built.
        lifecycleScope.launch {
            flexiController.timerState?.collect {
                withContext(Dispatchers.IO) {
                    // Views are created and added inside buildChild, so each call switches back to
                    // Main while the mapping itself stays on IO.
                    model.timerTemplate?.map { el ->
                        el.buildWithTimer(it.duration, it.time)
                    }?.forEachIndexed { index: Int, builtComponent: FlexiElement ->
                        withContext(Dispatchers.Main) {
                            buildChild(
                                index,
                                builtComponent,
                                mainObjectComponent,
                                waitOnReady,
                                gifPlayer,
                                flexiPresentation,
                                flexiController
                            )
                        }
                    }
                }
            }
        }

        // Unlock the content only after every image of the timer template has loaded
        lifecycleScope.launch {

            val childElements = model.timerTemplate.orEmpty()

            // Each template element gives one or two flows. An IMAGE element whose value is a
            // valid URL adds its own prefetch, while listOfNotNull drops the null for other kinds.
            // The background prefetch is always present, already READY when there is no
            // FlexiDesignBasic background image. Example: a label plus an image, neither with a
            // background, gives [READY] and [NOT_READY, READY], so three flows.
            val childElementsToWaitFor = childElements.map { element ->

                listOfNotNull(
                    if (element.type == FlexiColumnKind.IMAGE &&
                        UrlUtils.isValidUrl(element.value ?: "")
                    ) {
                        prefetchImage(element.value ?: "")
                    } else {
                        null
                    },
                    prefetchImage(element.designsNotNull.let {
                        if (it is FlexiDesignBasic) {
                            it.background?.image
                        } else {
                            null
                        }
                    } ?: "")
                )
            }

            val flat = childElementsToWaitFor.flatten()

            // Because every element contributes at least one flow, flat is empty only when the
            // template has no elements.
            if (flat.isEmpty()) {
                IFlexiWaitable.tryUnlock(childContentState)
                return@launch
            }

            for (i in flat) {
                // When waitTillReady returns false, the coroutine ends without unlocking, leaving
                // childContentState as set elsewhere, such as TERMINATING_ERROR from a failed
                // load.
                if (!IFlexiWaitable.waitTillReady(i, Long.MAX_VALUE)) {
                    return@launch
                }
            }

            IFlexiWaitable.tryUnlock(childContentState)
        }
    }

    private fun prefetchImage(imageUrl: String): MutableStateFlow<IFlexiWaitable.FlexiWaitableState> {
        // An empty URL needs no load and counts as ready at once.
        if (imageUrl.isEmpty()) {
            return MutableStateFlow(IFlexiWaitable.FlexiWaitableState.READY)
        }
        return MutableStateFlow<IFlexiWaitable.FlexiWaitableState>(
            IFlexiWaitable.FlexiWaitableState.NOT_READY(
                "TimerImage_$imageUrl"
            )
        ).also { imageMutex ->
            ImageUtils.loadImage(context, imageUrl, {
                imageMutex.value = IFlexiWaitable.FlexiWaitableState.READY
            }, {
                imageMutex.value = IFlexiWaitable.FlexiWaitableState.TERMINATING_ERROR
                // One failed image fails the content of the whole timer component, not just this
                // flow.
                childContentState.value = IFlexiWaitable.FlexiWaitableState.TERMINATING_ERROR
            })
        }
    }

    private fun buildChild(
        index: Int,
        builtComponent: FlexiElement,
        mainObjectComponent: FlexiObjectComponent?,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        var viewToUse: FlexiBaseComponent<*>? = elements[index]

        if (viewToUse == null) {
            // Kinds other than these five give null, so that index never gets a child and is tried
            // again on each emission.
            viewToUse = when (builtComponent.type) {
                FlexiColumnKind.IMAGE -> {
                    FlexiImageComponent(context)
                }

                FlexiColumnKind.QRCODE -> {
                    FlexiQrCodeComponent(context)
                }

                FlexiColumnKind.LABEL -> {
                    FlexiLabelComponent(context)
                }

                FlexiColumnKind.VIDEO -> {
                    FlexiVideoComponent(context)
                }

                FlexiColumnKind.PROGRESS_BAR -> {
                    FlexiProgressBarComponent(context)
                }

                else -> {
                    null
                }
            }
        }

        // This check must run before the map is written below. Otherwise a new child would get
        // proceedUpdate without ever having had proceed.
        if (elements[index] == null) {
            viewToUse?.proceed(
                builtComponent,
                waitOnReady,
                mainObjectComponent,
                gifPlayer,
                flexiPresentation,
                flexiController
            )
        } else {
            (viewToUse as? IFlexiComponent<FlexiElement>)?.proceedUpdate(builtComponent)
        }

        // Views are added once per index, in the order their indices first produced a child.
        if (viewToUse != null && elements[index] == null) {
            elements[index] = viewToUse
            childComponent.addView(viewToUse)
        }
    }
}
