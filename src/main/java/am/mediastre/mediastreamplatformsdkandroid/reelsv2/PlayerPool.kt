package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

/**
 * The content players of the reels feed: at most [maxPlayers], made when first needed and handed
 * from page to page. A page asks for one with [acquirePlayer]; when all are in use, the request
 * waits (one per position, oldest first) until a page gives one back with [releasePlayer].
 * All players share one bandwidth meter. Used on the main thread.
 */
class PlayerPool(private val context: Context, private val maxPlayers: Int) {

    private val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    private val players = mutableListOf<ExoPlayer>()
    private val free = ArrayDeque<ExoPlayer>()
    private val waiting = LinkedHashMap<Int, (ExoPlayer) -> Unit>()

    fun getBandwidthMeter(): BandwidthMeter = bandwidthMeter

    /** Hands a player to the page at [position] now, or once one is given back. */
    fun acquirePlayer(position: Int, onPlayer: (ExoPlayer) -> Unit) {
        val player = free.removeFirstOrNull()
            ?: if (players.size < maxPlayers) newPlayer() else null
        if (player == null) {
            waiting[position] = onPlayer
            return
        }
        onPlayer(player)
    }

    /**
     * Takes back [player] from the page at [position] (stopped, without its media) and hands it to
     * the oldest waiting page; also drops a request of [position] that still waits.
     */
    fun releasePlayer(position: Int, player: ExoPlayer?) {
        waiting.remove(position)
        if (player == null || player !in players || player in free) return
        player.playWhenReady = false
        player.stop()
        player.clearMediaItems()
        val next = waiting.keys.firstOrNull()
        if (next != null) {
            waiting.remove(next)!!.invoke(player)
        } else {
            free.addLast(player)
        }
    }

    fun play(player: ExoPlayer) {
        player.play()
    }

    /** Releases every player; the pool makes new ones if asked again. */
    fun release() {
        waiting.clear()
        free.clear()
        players.forEach { it.release() }
        players.clear()
    }

    private fun newPlayer(): ExoPlayer =
        ExoPlayer.Builder(context)
            .setBandwidthMeter(bandwidthMeter)
            .build()
            .also { players.add(it) }
}
