package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import android.content.Context

/**
 * ========================================
 * REELS PREFERENCES MANAGER (SINGLETON)
 * ========================================
 *
 * Singleton that manages global preferences shared across all reels in the feed.
 *
 * Global Preferences (kept in memory):
 * - Mute state (muted/unmuted)
 * - Metadata visibility (title/description shown or hidden)
 */
class ReelsPreferencesManager private constructor() {

    /**
     * Global mute state
     * - true: all reels are muted
     * - false: all reels have audio
     */
    var isMuted: Boolean = false

    /**
     * Metadata visibility
     * - true: show title/description (default)
     * - false: hide metadata overlay
     */
    var isMetadataVisible: Boolean = true

    /**
     * Toggles mute state and returns the new value
     */
    fun toggleMute(): Boolean {
        // The state lives only in memory. It resets to unmuted and visible when the process
        // restarts.
        isMuted = !isMuted
        return isMuted
    }

    /**
     * Toggles metadata visibility and returns the new value
     */
    fun toggleMetadataVisibility(): Boolean {
        isMetadataVisible = !isMetadataVisible
        return isMetadataVisible
    }

    companion object {
        /**
         * Volatile makes an instance published by one thread visible to the unlocked first check
         * in other threads.
         */
        @Volatile
        private var instance: ReelsPreferencesManager? = null

        /**
         * Gets the singleton instance
         * Uses double-checked locking for thread safety
         */
        fun getInstance(context: Context): ReelsPreferencesManager {
            // The second null check inside the lock stops two threads that both passed the first
            // check from creating separate instances.
            return instance ?: synchronized(this) {
                instance ?: ReelsPreferencesManager().also { instance = it }
            }
        }
    }
}
