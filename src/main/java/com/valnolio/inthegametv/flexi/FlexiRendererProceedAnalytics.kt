package com.valnolio.inthegametv.flexi

/**
 * Fires analytics for the presentation of the given unit; run as a coroutine from FlexiRenderer.proceed.
 */
private suspend fun FlexiRenderer.proceedAnalytics(model: FlexiRenderer.PresentableFlexiUnit) {
    // Only the unit's flexiPresentation is handed to fireAnalytics; no other field of the model is
    // sent.
    val analytics = model.flexiPresentation
    fireAnalytics(analytics)
}
