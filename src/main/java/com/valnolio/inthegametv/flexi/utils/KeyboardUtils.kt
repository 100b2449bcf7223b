package com.valnolio.inthegametv.flexi.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /**
     * Focuses the view and opens the soft keyboard for it. Returns whether the keyboard opened.
     */
    fun showForcedKeyboard(view: View): Boolean {
        view.requestFocus()
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        return inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_FORCED) == true
    }

    fun closeForceKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
