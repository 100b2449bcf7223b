package am.mediastre.mediastreamplatformsdkandroid

/**
 * Hides the progress bar in the player overlay.
 */
internal fun VelbeVel.hideProgressBarAfterActivation() {
    // Same effect as hideProgressBar; only the progress bar changes.
    setProgressBarVisibility(false)
}
