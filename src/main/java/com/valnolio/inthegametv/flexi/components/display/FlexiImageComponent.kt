/*
 * Shows one image or animated item in an AppCompatImageView and reports through childContentState
 * when it has loaded. After the base setup, proceed picks a path from the model. If useMC() is
 * true, the value goes to the GifPlayer along with the shared state and lifecycleScope. Otherwise
 * it is loaded as a drawable, and its callbacks set the state to READY or TERMINATING_ERROR. A
 * null value sets the state to READY in a posted message.
 */
package com.valnolio.inthegametv.flexi.components.display

import android.content.Context
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignBasic
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.ImageUtils

/**
 * ignoreWaitOnReady only affects the GifPlayer path. When it is true, that path never waits,
 * whatever waitOnReady proceed receives.
 */
class FlexiImageComponent(
    context: Context,
    val ignoreWaitOnReady: Boolean = false
) : FlexiBaseComponent<AppCompatImageView>(context, AppCompatImageView(context)) {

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

        // Falls through to the READY post when there is no value or no GIF player for MC content
        model.value?.let {
            if (model.useMC()) {
                gifPlayer?.preparePlayback(
                    childComponent,
                    childContentState,
                    it,
                    model.frames ?: FlexiVideoMetadata.DEFAULT,
                    model.lastModified,
                    lifecycleScope,
                    !ignoreWaitOnReady && waitOnReady,
                    model.manifest
                )
            } else {
                // This cast requires designsNotNull to be a FlexiDesignBasic, or it throws.
                // objectFit true keeps the aspect ratio inside the bounds, and any other value
                // stretches the image to fill them.
                childComponent.scaleType = when ((model.designsNotNull as FlexiDesignBasic).objectFit) {
                    true -> ImageView.ScaleType.FIT_CENTER
                    else -> ImageView.ScaleType.FIT_XY
                }
                // The image path has no posted fallback. The state changes only when
                // loadImageDrawable calls back with success or failure.
                ImageUtils.loadImageDrawable(childComponent, it, {
                    childContentState.value = IFlexiWaitable.FlexiWaitableState.READY
                }, {
                    childContentState.value = IFlexiWaitable.FlexiWaitableState.TERMINATING_ERROR
                })
            }
        } ?: run {
            // Posting delays READY to a later pass of the view's message queue instead of setting
            // it while proceed is still running.
            post {
                childContentState.value = IFlexiWaitable.FlexiWaitableState.READY
            }
        }
    }
}
