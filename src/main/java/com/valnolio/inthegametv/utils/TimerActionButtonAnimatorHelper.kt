/*
 * Configures BaseActionButtonAnimatorHelper for a timer button with two AnimationUtils timer
 * animations, built with true and 300L, and with false and 600L.
 */
package com.valnolio.inthegametv.utils

import android.widget.TextView

class TimerActionButtonAnimatorHelper(view: TextView) :
    BaseActionButtonAnimatorHelper(view, {
        AnimationUtils.prepareTimerButtonAnimation(
            it,
            true,
            300L
        )
    }, {
        AnimationUtils.prepareTimerButtonAnimation(
            it,
            false,
            600L
        )

    }, true)
