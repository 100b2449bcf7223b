/*
 * Builds a FlexiController bound to one ITGOverlayView by handing it lambdas and method
 * references, so the view's binding, scope and managers are read when the controller calls back
 * rather than captured now. The resize callbacks treat a null overlap as false and a null duration
 * as 300 ms. The availability check asks the auto-block manager first and only then the
 * activity-type validation use case. The appear and disappear callbacks report to the interaction
 * controller and pass focus requests and releases on to the view's listener.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.data.OverlayKind
import com.valnolio.inthegametv.di.GetRuntimeVarsFactory
import com.valnolio.inthegametv.di.ValidateIsActivityTypeBlockedFactory
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateIsActivityTypeBlocked
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.integration.AutoBlockManager

internal class FlexiControllerInitializer(private val view: ITGOverlayView) : () -> FlexiController {
    override fun invoke(): FlexiController = FlexiController(
        { view },
        view.lifecycleScope,
        { view.binding.flexi },
        { view.binding.videoContainer },
        view::changeSound,
        view::undoChangeSound,
        { rect, mode, overlap, duration -> view.resizeVideoRect(rect, mode, overlap == true, duration ?: 300L) },
        { view.undoResizeVideoRect(it ?: 300L) },
        { view.binding.flexi.translationZ = 0f },
        { GetRuntimeVarsFactory().invoke(Unit) },
        { info, type -> view.sendAnalyticsEvent(info, type.orEmpty()) },
        {
            // Focus blocking from the auto-block manager takes precedence over the use case check
            var focusBlockState =
                view.autoBlockManager?.focusBlockState ?: AutoBlockManager.FocusBlockState.UNBLOCKED
            // A NEEDS_CHECK state is settled by a fresh checkBlockUnblock call, and a missing
            // manager or a null result counts as UNBLOCKED.
            if (focusBlockState == AutoBlockManager.FocusBlockState.NEEDS_CHECK) {
                focusBlockState = view.autoBlockManager?.checkBlockUnblock()
                    ?: AutoBlockManager.FocusBlockState.UNBLOCKED
            }
            // Every state except UNBLOCKED returns false without running the use case; otherwise
            // the use case's result becomes the lambda's value.
            if (focusBlockState != AutoBlockManager.FocusBlockState.UNBLOCKED) {
                false
            } else {
                ValidateIsActivityTypeBlockedFactory().invoke(
                    ValidateIsActivityTypeBlocked.Param(ActivityType.FLEXI, false)
                )
            }
        },
        { id, initiator ->
            view.sequenceManager.onActivityClosed(id, false, initiator, OverlayKind.FLEXI)
        },
        { _, requestFocus ->
            view.interactionController.onActivityAppeared(ITGContent.FLEXI)
            if (requestFocus) {
                // Focus is requested only when the view's controller exposes an initial focus
                // target.
                view.flexiController.initialFocus?.let {
                    view.listener?.overlayRequestedFocus(it)
                }
            }
        },
        { hadFocus ->
            view.interactionController.onActivityDisappeared(ITGContent.FLEXI)
            if (hadFocus) {
                view.listener?.overlayReleasedFocus()
            }
        },
    )
}
