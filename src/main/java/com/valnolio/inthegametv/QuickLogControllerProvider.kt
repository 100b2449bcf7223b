/*
 * Builds a QuickLogController from the overlay view's binding and lifecycle scope.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope

// Provides a QuickLogController instance to ITGOverlayView
internal class QuickLogControllerProvider(private val view: ITGOverlayView) : () -> QuickLogController {
  override fun invoke(): QuickLogController {
    // The binding is read once here; later calls read quickLogView from that same binding.
    with(view.binding) {
      return QuickLogController(
        quickLogView = { quickLogView },
        lifecycleScope = { view.lifecycleScope }
      )
    }
  }
}
