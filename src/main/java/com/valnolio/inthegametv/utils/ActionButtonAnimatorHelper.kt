/*
 * Focus gain prepares the TextView's animation with true and 300, and focus loss with false and
 * 600.
 */
package com.valnolio.inthegametv.utils

import android.widget.TextView

class ActionButtonAnimatorHelper(view: TextView) : BaseActionButtonAnimatorHelper(
    view,
    { AnimationUtils.prepareActionableButtonAnimation(it, true, 300) },
    { AnimationUtils.prepareActionableButtonAnimation(it, false, 600) }
)
