/*
 * Mirrors the collected log lines into an optional TextView and keeps it scrolled to the newest
 * line. observeQuickLogs shows the view, replaces any running collection, and writes each
 * successful list of logs joined by newlines. disableQuickLogs hides the view, stops the
 * collection and clears the logs.
 */
package com.valnolio.inthegametv

import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleCoroutineScope

import com.valnolio.inthegametv.di.ClearLogsFactory
import com.valnolio.inthegametv.di.ObserveLogsFactory
import com.valnolio.inthegametv.domain.useCase.base.Resource

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

class QuickLogController(
    val quickLogView: () -> TextView?,
    val lifecycleScope: () -> LifecycleCoroutineScope

) {
    private var quickLogsJob: Job? = null

    fun observeQuickLogs() {
        // With no view, nothing changes and any earlier collection keeps running.
        val quickLogView = this.quickLogView() ?: return

        quickLogView.isVisible = true
        // Cancelling first keeps a single collector writing to the view.
        quickLogsJob?.cancel()
        quickLogsJob = ObserveLogsFactory()(
            Unit
        )
            .mapNotNull {
                (it as? Resource.Success)?.value
            }
            .onEach { logs ->
                quickLogView.text = logs.joinToString("\n")
                scrollLogsDown(quickLogView)
            }
            .launchIn(lifecycleScope())
    }

    fun disableQuickLogs() {
        quickLogView()?.isVisible = false
        quickLogsJob?.cancel()
        // Logs are cleared even when the view is gone.
        ClearLogsFactory().invoke(Unit)
    }

    // scrolls so that the last log line is visible
    private fun scrollLogsDown(quickLogView: TextView) {
        // Posting defers the measurement until the view has laid out the new text.
        quickLogView.post {
            val layout = quickLogView.getLayout()
            if (layout != null) {
                // Content height minus view height: with text ending at 500 px, 20 px total
                // padding and a 300 px tall view, the delta is 220; a delta of zero or less
                // scrolls back to the top.
                val scrollDelta = layout.getLineTop(quickLogView.lineCount)
                    .plus(quickLogView.paddingTop + quickLogView.paddingBottom)
                    .minus(quickLogView.bottom)
                    .plus(quickLogView.top)
                if (scrollDelta > 0) {
                    quickLogView.scrollTo(0, scrollDelta)
                } else {
                    quickLogView.scrollTo(0, 0)
                }
            }
        }
    }
}
