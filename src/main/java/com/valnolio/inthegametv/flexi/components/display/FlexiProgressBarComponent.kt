/*
 * Draws a progress value inside a FrameLayout, either as a circular arc or as a flat bar. proceed
 * reads the design type. "circle" builds an ArcCircleProgressBar, and any other type builds a
 * RoundedProgressBar, turned by -90 degrees when the type is "vertical". The new bar fills the
 * frame, is kept in its matching field, and the content state is unlocked right away.
 * proceedUpdate later writes a new asPercentage value into whichever bar field is non-null.
 */
package com.valnolio.inthegametv.flexi.components.display

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mackhartley.roundedprogressbar.RoundedProgressBar
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignBasic
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.IFlexi.Companion.asPercentage
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.dpToPixel
import yinkio.android.customView.progressBar.ArcCircleProgressBar

class FlexiProgressBarComponent(context: Context) : FlexiBaseComponent<FrameLayout>(
    context, FrameLayout(context)
) {

    /**
     * Set only by the circle branch of proceed. proceedUpdate reads it to change and redraw the
     * arc.
     */
    private var arcCircleProgressBar: ArcCircleProgressBar? = null
    private var roundedProgressBar: RoundedProgressBar? = null

    override fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        super.proceed(model, waitOnReady, mainObjectComponent, gifPlayer, flexiPresentation, flexiController)

        // The design must be a FlexiDesignBasic. The type check is an exact string match, so a
        // type such as "Circle" falls to the bar branch.
        val view = if ((model.designs as FlexiDesignBasic).type == "circle") {
            ArcCircleProgressBar(context).apply {
                // The track is made transparent below, so only the indicator arc is visible. Both
                // strokes are 3 dp wide.
                canal.width = 3.dpToPixel(context)

                indicator.width = 3.dpToPixel(context)
                // model.value and progressBarBackground must both be non-null here, or the !!
                // operators throw.
                indicator.progress = asPercentage(model.value!!).toFloat()
                indicator.color = (model.designs as FlexiDesignBasic).progressBarBackground!!.argbColor
                canal.color = Color.TRANSPARENT
            }.also {
                arcCircleProgressBar = it
            }
        } else {
            RoundedProgressBar(context).apply {
                showProgressText(false)
                setProgressPercentage(asPercentage(model.value!!), false)
                setBackgroundDrawableColor(Color.TRANSPARENT)
                setCornerRadius(0f)
                setProgressDrawableColor((model.designs as FlexiDesignBasic).progressBarBackground!!.argbColor)

                // Rotation is only a drawing transform. The bar keeps the frame's width and height
                // for layout and is then turned about its centre, so a horizontal fill becomes
                // vertical.
                rotation = if ((model.designs as FlexiDesignBasic).type == "vertical") {
                    -90f
                } else {
                    0f
                }
            }.also {
                roundedProgressBar = it
            }
        }
        // MATCH_PARENT makes the bar take the whole frame, whichever variant was built.
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        childComponent.addView(view)

        // Nothing here loads asynchronously, so the state can be unlocked right after the view is
        // added.
        IFlexiWaitable.tryUnlock(childContentState)
    }

    override fun proceedUpdate(model: FlexiElement) {
        super.proceedUpdate(model)
        arcCircleProgressBar?.apply {
            progress = asPercentage(model.value!!).toFloat()
        }
        // invalidate forces the arc to redraw with the new progress.
        arcCircleProgressBar?.invalidate()

        roundedProgressBar?.apply {
            // As in proceed, model.value must be non-null on every update, or the !! throws.
            setProgressPercentage(asPercentage(model.value!!), false)
        }
    }
}
