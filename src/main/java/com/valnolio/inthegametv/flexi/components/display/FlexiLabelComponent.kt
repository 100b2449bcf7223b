/*
 * Shows a model's text in an AppCompatTextView after passing valuePreprocessed through
 * ProcessVariables. proceed first sets the line and padding options. It then resolves the text
 * inside lifecycleScope, sets it, and only then tries to unlock childContentState. proceedUpdate
 * stores the new model and resolves the text again, but does not touch the ready state. refresh
 * replays proceedUpdate with the stored model.
 */
package com.valnolio.inthegametv.flexi.components.display

import android.content.Context
import android.text.InputType
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.ProcessVariablesFactory
import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.launch

class FlexiLabelComponent(context: Context) : FlexiBaseComponent<AppCompatTextView>(
    context,
    AppCompatTextView(context)
) {

    override fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        super.proceed(model, waitOnReady, mainObjectComponent, gifPlayer, flexiPresentation, flexiController)
        // Drops the extra space Android adds above and below the glyphs, so the label's height
        // follows the text more closely.
        childComponent.setIncludeFontPadding(false)
        // Only multi-line models change these settings. Single-line models keep the TextView
        // defaults.
        if (model.isMultipleLine()) {
            childComponent.setElegantTextHeight(true)
            childComponent.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            childComponent.setSingleLine(false)
        }

        // The text is resolved in a coroutine tied to this component's lifecycle, so it may appear
        // after proceed has returned.
        lifecycleScope.launch {
            childComponent.text =
                ProcessVariablesFactory()(ProcessVariables.Param(model.valuePreprocessed))

            // The unlock comes after the text is set, so the ready state never shows an empty
            // label.
            IFlexiWaitable.tryUnlock(childContentState)
        }
    }

    override fun proceedUpdate(model: FlexiElement) {
        Logger.d(this.javaClass.simpleName, "proceedUpdate model $model")
        super.proceedUpdate(model)
        // Storing the model is what lets refresh rebuild the text later.
        this.model = model
        lifecycleScope.launch {
            val processedTextData =
                ProcessVariablesFactory()(ProcessVariables.Param(model.valuePreprocessed))

            Logger.d(this@FlexiLabelComponent.javaClass.simpleName, "proceedUpdate processedTextData $processedTextData")
            childComponent.text = processedTextData
        }
    }

    override fun refresh() {
        // Does nothing until a model has been stored.
        model?.let(this::proceedUpdate)
    }
}
