/*
 * Asks the controller to undo the resize, then suspends for the same time, so the caller resumes
 * once that animation should be over.
 */
package com.valnolio.inthegametv.flexi

import kotlinx.coroutines.delay

internal class CleanUndoResize(private val renderer: FlexiRenderer) {
    suspend fun run() {
        // With no model there is nothing to undo, so it returns at once.
        val renderModel = renderer.model ?: return
        val launch =
            renderModel.flexiPresentation.flexi.flexiModel.launch
        // Uses 300 when launch or its animation settings are null.
        val animationOutTime: Long = launch?.animations?.animationOutTime ?: 300L
        renderModel.flexiController.onUndoResize.invoke(animationOutTime)
        delay(animationOutTime)
    }
}
