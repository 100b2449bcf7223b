/*
 * Shows and dismisses one full-screen personal-area popup inside the overlay's popup container,
 * fading the container in and out. displayPersonalAreaView adds the view and records it as
 * currentPopup. closeCurrentPopUp and handleBackPressIfNeeded both go through closePopup, which
 * clears currentPopup at once, resumes playback if the popup had paused it, and after the fade-out
 * reports the close and removes the view.
 */
package com.valnolio.inthegametv

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.valnolio.inthegametv.databinding.ViewItgOverlayBinding
import com.valnolio.inthegametv.domain.model.CloseInitiator
import com.valnolio.inthegametv.interaction.ITGPersonalAreaView
import com.valnolio.inthegametv.utils.ActivityUtils
import com.valnolio.inthegametv.utils.Logger

class ITGPopUpController(
    private val getBinding: () -> ViewItgOverlayBinding,
    private val overlayRequestedPlay: () -> Unit,
    private val onActivityClosed: (String, CloseInitiator) -> Unit,
) {
    /**
     * Read once at construction, so the binding must already be available when this controller is
     * created.
     */
    private val context: Context = getBinding().root.context

    var currentPopup: ViewGroup? = null
        private set
    /**
     * When true, closing the popup asks the overlay to resume playback.
     */
    private var didPopPauseVideo = false

    private fun getBinding(): ViewItgOverlayBinding {
        return getBinding.invoke()
    }

    /**
     * Returns true when a popup was open and is now closing, so the caller treats the back press
     * as handled.
     */
    fun handleBackPressIfNeeded(): Boolean {
        val currentPopup = currentPopup

        return if (currentPopup == null) {
            false
        } else {
            closePopup(currentPopup)

            true
        }
    }

    fun closeCurrentPopUp() {
        currentPopup?.let { closePopup(it) }
    }

    private fun closePopup(view: ViewGroup?, onClose: () -> Unit = {}) {
        if (view == null) {
            return
        }

        // Views that are not ITGPersonalAreaView are reported with an empty id.
        val initiatorId = (view as? ITGPersonalAreaView)?.initiatorId ?: ""

        // The flag is cleared before resuming, so playback is requested only once per pause.
        if (didPopPauseVideo) {
            didPopPauseVideo = false
            overlayRequestedPlay()
        }

        val animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_base)
        // Keeps the container at its faded-out end state until the delayed removal hides it.
        animation.fillAfter = true
        getBinding().popupContainer.animation = animation
        getBinding().popupContainer.startAnimation(animation)

        // Cleared before the delay, so a second back press during the fade returns false instead
        // of closing again.
        currentPopup = null

        // Waits for the fade-out's duration before removing the view, so the animation can finish
        // first.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // The close is always reported as user-initiated.
                onActivityClosed(initiatorId, CloseInitiator.USER)
                getBinding().popupContainer.removeView(view)
                getBinding().popupContainer.visibility = View.GONE
                onClose()
            },
            animation.duration,
        )
    }

    fun displayPersonalAreaView(id: String, url: String) {
        try {
            val view = ITGPersonalAreaView(context)

            view.configure(
                id = id,
                url = url,
                activity = ActivityUtils.getActivity(getBinding().popupContainer.context),
            )

            getBinding().popupContainer.addView(view)
            getBinding().popupContainer.visibility = View.VISIBLE

            val animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_base)

            getBinding().popupContainer.animation = animation
            getBinding().popupContainer.startAnimation(animation)

            // Recorded only after the view is added and fading in; if an earlier step throws, no
            // popup is tracked.
            currentPopup = view

            // Makes the popup fill the container, replacing the layout parameters it received when
            // it was added.
            view.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        } catch (e: Exception) {
            // Any failure while building or showing the popup is logged and swallowed, so the
            // caller gets no error.
            e.printStackTrace()
            Logger.e(TAG, "displayPersonalAreaView, ex=${e.stackTraceToString()}")
        }
    }

    private companion object {
        const val TAG = "ITGPopUpController"
    }
}
