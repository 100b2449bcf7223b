/*
 * Creates a new factory instance on each call and invokes it with a SubmitFlexiViewAction
 * parameter that wraps only the presentation's flexi.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.SubmitFlexiViewActionFactory
import com.valnolio.inthegametv.domain.useCase.activity.SubmitFlexiViewAction

internal suspend fun submitFlexiView(flexiPresentation: FlexiMainComponent.FlexiPresentation) {
    SubmitFlexiViewActionFactory()(SubmitFlexiViewAction.Param(flexiPresentation.flexi))
}
