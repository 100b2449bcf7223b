package am.mediastre.mediastreamplatformsdkandroid

/**
 * Hides the progress bar and sets up the player with the stored msConfig.
 */
internal fun VelbeVel.setupStoredConfig() {
    setProgressBarVisibility(false)
    // Throws NullPointerException when no config has been stored.
    setup(msConfig!!, false)
}
