package am.mediastre.mediastreamplatformsdkandroid

/**
 * Checks and prepares the player using the stored msConfig.
 */
internal suspend fun VelbeVel.checkAndPrepareStoredConfig() {
    // Throws NullPointerException in the calling coroutine when msConfig is null.
    checkAndPreparePlayer(msConfig!!)
}
