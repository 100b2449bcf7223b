package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.useCase.activity.SubmitFlexiViewAction

internal suspend fun submitFlexiView(flexiPresentation: FlexiMainComponent.FlexiPresentation) {
    // Only the presentation's flexi is submitted, not the whole presentation.
    UseCaseModule.submitFlexiViewAction(SubmitFlexiViewAction.Param(flexiPresentation.flexi))
}
