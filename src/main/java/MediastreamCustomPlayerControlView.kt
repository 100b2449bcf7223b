/*
 * Adds a label just before the duration text of a media3 player control view, and updates the time
 * bar and time texts once per second on the main thread. In DVR mode the bar's length is a fixed
 * window chosen by setDvrMode. Otherwise the bar follows the player's own position and duration,
 * but only while the current item is live and no ad is playing. The loop is posted in init,
 * removed on detach and posted again on attach. setDvrMode swaps the label's text and colour and
 * refreshes the display at once.
 */
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.R

import java.util.Formatter
import java.util.concurrent.TimeUnit

class MediastreamCustomPlayerControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : PlayerControlView(context, attrs, defStyle) {

    /**
     * Chooses which branch updateCustomProgress takes. Only setDvrMode changes it.
     */
    private var isDvrMode = false
    private var liveIndicator: TextView? = null
    private var timeBar: DefaultTimeBar? = null
    private var updateHandler = Handler(Looper.getMainLooper())
    /**
     * Kept in a field so that attach and detach can remove and post the same instance that reposts
     * itself.
     */
    private var updateRunnable: Runnable? = null

    // DVR window size in milliseconds, set by setDvrMode
    private var totalDvrDuration = 0L

    init {
        setupCustomViews()
        startProgressUpdates()
    }



    private fun setupCustomViews() {
        // Get references to default controls
        timeBar = findViewById(R.id.exo_progress)

        // Add LIVE indicator
        setupLiveIndicator()
    }

    private fun setupLiveIndicator() {
        val durationView = findViewById<TextView>(R.id.exo_duration)
        // The label is added only when exo_duration exists and its parent is a ViewGroup.
        // Otherwise liveIndicator stays null, and setDvrMode's label changes are skipped.
        durationView?.parent?.let { parent ->
            if (parent is ViewGroup) {
                liveIndicator = TextView(context).apply {
                    id = am.mediastre.mediastreamplatformsdkandroid.R.id.live_indicator
                    text = context.getString(am.mediastre.mediastreamplatformsdkandroid.R.string.live)
                    setTextColor(Color.WHITE)
                    setBackgroundColor(Color.RED)
                    setPadding(16, 8, 16, 8)
                    textSize = 12f
                    visibility = View.VISIBLE
                }

                // Inserting at the duration view's own index puts the label directly before it and
                // moves the duration one slot later.
                val durationIndex = parent.indexOfChild(durationView)
                parent.addView(liveIndicator, durationIndex)
            }
        }
    }

    fun setDvrMode(enabled: Boolean, dvrWindowHours: Int = 24) {
        isDvrMode = enabled
        // Computed even when DVR is being turned off. The value is then unused until DVR is
        // enabled again.
        totalDvrDuration = TimeUnit.HOURS.toMillis(dvrWindowHours.toLong())

        liveIndicator?.apply {
            if (enabled) {
                text = context.getString(am.mediastre.mediastreamplatformsdkandroid.R.string.dvr)
                setBackgroundColor(Color.GRAY)
            } else {
                text = context.getString(am.mediastre.mediastreamplatformsdkandroid.R.string.live)
                setBackgroundColor(Color.RED)
            }
        }

        // Refreshes now rather than waiting for the next tick, which can be up to a second away.
        updateCustomProgress()
    }

    private fun startProgressUpdates() {
        updateRunnable = object : Runnable {
            override fun run() {
                updateCustomProgress()
                // Reposts itself whatever happened in updateCustomProgress, so the loop keeps
                // running while no player is set.
                updateHandler.postDelayed(this, 1000)
            }
        }
        // The first run is posted without a delay. Later runs follow every 1000 ms.
        updateHandler.post(updateRunnable!!)
    }

    private fun updateCustomProgress() {
        val player = player ?: return

        if (isDvrMode) {
            updateDvrProgress(player)
        } else {
            updateLiveProgress(player)
        }
    }

    private fun updateDvrProgress(player: Player) {
        val currentPosition = player.currentPosition

        // The bar's length is the fixed window, not the player's duration. At position 3,600,000
        // ms with a 24-hour window, the bar sits at 1/24.
        val displayDuration = totalDvrDuration
        timeBar?.setPosition(currentPosition)
        timeBar?.setDuration(displayDuration)

        updateTimeDisplays(currentPosition, displayDuration)
    }

    private fun updateLiveProgress(player: Player) {
        val currentPosition = player.currentPosition
        val duration = player.duration
        val isLive = player.isCurrentWindowLive && !player.isPlayingAd
        // For a non-live item or during an ad, the method returns without touching the bar or the
        // texts.
        if(!isLive){
            return
        }
        timeBar?.setPosition(currentPosition)
        timeBar?.setDuration(duration)
        updateTimeDisplays(currentPosition, duration)
    }

    private fun updateTimeDisplays(currentPosition: Long, duration: Long) {
        val positionView = findViewById<TextView>(R.id.exo_position)
        val durationView = findViewById<TextView>(R.id.exo_duration)

        positionView?.text = Util.getStringForTime(StringBuilder(), Formatter(), currentPosition)
        // The duration text is shown only in DVR mode. GONE removes it from the layout in live
        // mode, leaving the label in its place.
        if (isDvrMode){
            durationView?.visibility = View.VISIBLE
            durationView?.text = Util.getStringForTime(StringBuilder(), Formatter(), duration)
        }else{
            durationView?.visibility =  View.GONE
        }


    }



    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing the callback before posting keeps a second copy of the loop from starting if
        // init's post is still pending.
        updateRunnable?.let {
            updateHandler.removeCallbacks(it)
            updateHandler.post(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // updateRunnable is always set by startProgressUpdates in init, so the assertion holds
        // here.
        updateHandler.removeCallbacks(updateRunnable!!)
    }
}
