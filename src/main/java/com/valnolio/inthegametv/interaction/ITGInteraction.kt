/*
 * Contract for an interaction view, combining identity, analytics, translation, focus, points and
 * sound control. The defaults describe a non-answerable interaction that is never ended, has a
 * zero start time, no feedback time and no saved state, so implementers override only what
 * differs.
 */
package com.valnolio.inthegametv.interaction

import android.view.View

import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.Session
import com.valnolio.inthegametv.itg.savingState.ITGInteractionSavedState
import com.valnolio.inthegametv.utils.Translation

import kotlinx.coroutines.flow.StateFlow

interface ITGInteraction {

    val ID: String

    val analyticsInfo: AnalyticsInfo

    var translation: Translation

    val initialFocusView: View

    val initialActivityTime: Long
        get() = 0L

    val initialFeedbackTime: Long?
        get() = null

    val slipViewHeight: Int

    val answerState: AnswerState
        get() = AnswerState.NON_ANSWERABLE

    val isEnded: Boolean
        get() = false

    val isAnswered: Boolean

    val isPortrait: Boolean

    /**
     * Default returns the slip view height unchanged as the sidebar's bottom margin.
     */
    fun marginBottomForSidebar(): Int {
        return slipViewHeight
    }

    fun startFocus()
    fun updatePoints(sessionStateFlow: StateFlow<Session>)
    fun stopSound()
    fun setIsClosing()

    fun saveInstanceState() : ITGInteractionSavedState? {
        return null
    }

}
