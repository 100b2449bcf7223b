/*
 * Hides the player's progress bar by passing false to its visibility setter.
 */
package am.mediastre.mediastreamplatformsdkandroid

class ProgressBarHider(private val player: VelbeVel) {
    suspend fun run() {
        player.setProgressBarVisibility(false)
    }
}
