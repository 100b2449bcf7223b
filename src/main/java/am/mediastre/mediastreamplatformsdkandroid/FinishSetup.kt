package am.mediastre.mediastreamplatformsdkandroid

import kotlinx.coroutines.launch

/**
 * Finishes the player setup.
 * Initializes ExoPlayer if needed and prepares or sets up the player using stored config.
 *
 * @param fromSetup When true, checks and prepares the player in a coroutine; otherwise sets it up with the stored config
 */
internal fun VelbeVel.finishSetup(fromSetup: Boolean) {
    // The progress bar is hidden before any player setup starts.
    setProgressBarVisibility(false)
    // Initialize ExoPlayer if not initialized
    if (msPlayer == null) {
      initExoplayer()
    }
    if(fromSetup){
        // launch returns at once, so preparation completes after finishSetup has returned.
        loadJob = coroutineScope.launch {
            checkAndPrepareStoredConfig()
        }
    }else{
        // Set up with stored config only when not coming from the sync service
        if (!isFromSyncService) {
            // Throws NullPointerException when msConfig is null.
            setup(msConfig!!, false)
        }
    }
}
