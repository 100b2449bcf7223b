/*
 * Filters and routes remote-control key events for the interactions that ITGInteractionController
 * reports. isKeyEventConsumable decides whether the SDK should take a key, and any key that is
 * neither a navigation key nor back dismisses the running sequence and the open interactions.
 * dispatchKeyEvent forwards events to the flexi controller, and handleBackPressIfNeeded gives
 * flexis the first chance at a back press, before popups.
 */
package com.valnolio.inthegametv

import android.view.KeyEvent

import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.utils.Logger

class ITGKeyController(
    private val flexiController: FlexiController,
    private val popUpController: ITGPopUpController,
    private val sequenceManager: SequenceManager,
    private val interactionController: ITGInteractionController
) {

    /**
     * D-pad directions, center and Enter are the keys a focusable flexi can take; BACK is handled
     * separately below.
     */
    private val consumableKeyCodes = listOf(KeyEvent.KEYCODE_DPAD_LEFT,
                                            KeyEvent.KEYCODE_DPAD_RIGHT,
                                            KeyEvent.KEYCODE_DPAD_DOWN,
                                            KeyEvent.KEYCODE_DPAD_UP,
                                            KeyEvent.KEYCODE_DPAD_CENTER,
                                            KeyEvent.KEYCODE_ENTER)

    // region Keys handling *************************************************
    fun isKeyEventConsumable(event: KeyEvent?): Boolean {
        // Example: Enter with a focusable flexi returns true; a volume key with a sequence running
        // stops it, closes everything and returns false; a D-pad key with no focusable flexi
        // returns false without closing anything; BACK keeps anyActivity as it is. A null event
        // counts as a key that is neither consumable nor back.
        val hasConsumableKey = consumableKeyCodes.contains(event?.keyCode)
        val focusableInteractionIsDisplayed = interactionController.anyFocusableActivity
        var anyActivity = interactionController.anyActivity
        if (hasConsumableKey && focusableInteractionIsDisplayed) {
            anyActivity = true
        } else if (event?.keyCode != KeyEvent.KEYCODE_BACK) {
            // Stop sequence if some key is pressed
            if (anyActivity && !hasConsumableKey) {
                sequenceManager.stopSequence()
                interactionController.closeAll()
            }
            anyActivity = false
        }
        return anyActivity
    }

    fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Dispatch key events to focusable interaction
        event?.let {
            flexiController.receivedKeyEvent(it)
        }
        // Always reports the event as not handled, even when the flexi controller received it.
        return false
    }

    fun handleBackPressIfNeeded(): Boolean {
        // First try to handle back with focusable interactions (flexis).
        // Then try to handle back with all other interactions
        val flexiHandled = flexiController.handleBackPressIfNeeded()
        // Lazy evaluation and the short-circuit below mean this runs only when the first flexi
        // attempt fails, and the popup is asked only when the flexi's second pass, with true, also
        // declines.
        val nonFlexiHandled by lazy {
            flexiController.handleBackPressIfNeeded(true)
            || popUpController.handleBackPressIfNeeded()
        }
        val handled = flexiHandled || nonFlexiHandled
        Logger.d(this::class.java.simpleName, "handleBackPressIfNeeded handled $handled")
        return handled
    }
}
