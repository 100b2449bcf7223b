package am.mediastre.mediastreamplatformsdkandroid

/**
 * Hides the progress bar in the player overlay.
 */
internal fun VelbeVel.hideProgressBar() {
    // Same effect as hideProgressBarAfterActivation; nothing else happens.
    setProgressBarVisibility(false)
}
