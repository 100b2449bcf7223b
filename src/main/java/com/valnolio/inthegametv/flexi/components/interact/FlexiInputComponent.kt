/*
 * Provides an editable text field for a Flexi element. The third constructor argument passed to
 * the base is true, unlike plain display components. After the base setup, pressing the component
 * forces the soft keyboard open, and the Done action closes it again. A coroutine resolves
 * variables in the placeholder and in the preprocessed value, sets them as the hint and the text,
 * and then tries to unlock the content state. A flag records whether the keyboard is open, so
 * onClosing only dismisses a keyboard this component forced open.
 */
package com.valnolio.inthegametv.flexi.components.interact

import android.content.Context
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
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
import com.valnolio.inthegametv.flexi.utils.KeyboardUtils
import kotlinx.coroutines.launch

class FlexiInputComponent(
    context: Context
) : FlexiBaseComponent<AppCompatEditText>(context, AppCompatEditText(context), true) {

    /**
     * Set from the result of showForcedKeyboard when the component is pressed, cleared on the Done
     * action, and read in onClosing.
     */
    private var isKeyboardOpened = false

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

        onPressedDelegate = {
            isKeyboardOpened = KeyboardUtils.showForcedKeyboard(childComponent)
        }

        // Single-line mode applies only when the model is not multi-line, so multi-line inputs
        // keep line breaks.
        childComponent.setSingleLine(!model.isMultipleLine())
        childComponent.imeOptions = EditorInfo.IME_ACTION_DONE

        // Done closes the keyboard and returns true to consume the event. Any other action returns
        // false and is left to the default handling.
        childComponent.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    KeyboardUtils.closeForceKeyboard(childComponent)
                    isKeyboardOpened = false
                    true
                }
                else -> {
                    false
                }
            }
        }

        // The hint and the text are resolved one after the other. The content state is unlocked
        // only after both are set, so waiters never see an empty field.
        lifecycleScope.launch {
            childComponent.hint = ProcessVariablesFactory()(
                ProcessVariables.Param(model.placeholder)
            )

            childComponent.setText(
                ProcessVariablesFactory()(
                    ProcessVariables.Param(model.valuePreprocessed)
                )
            )

            IFlexiWaitable.tryUnlock(childContentState)
        }
    }

    override fun onClosing() {
        // Skips closing when the keyboard was never forced open or was already closed through
        // Done.
        if (isKeyboardOpened) {
            KeyboardUtils.closeForceKeyboard(childComponent)
        }
    }
}
