package am.mediastre.mediastreamplatformsdkandroid

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.media3.ui.DefaultTimeBar

/**
 * Applies the colours of the player's config to its views.
 */
object VelbeVelCustomizer {

    /**
     * Colours [timeBar] with [baseColor] (a "#RRGGBB" or "#AARRGGBB" colour of the config, the "#"
     * may be left out) for the played part and the scrubber, or with [defaultColor] when it is
     * missing or not a colour; the buffered and unplayed parts take the progress colours.
     */
    fun setupTimeBarColors(timeBar: DefaultTimeBar?, baseColor: String?, defaultColor: Int, context: Context) {
        timeBar ?: return
        val color = baseColor?.takeIf { it.isNotBlank() }?.let {
            try {
                Color.parseColor(if (it.startsWith("#")) it else "#$it")
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: defaultColor
        timeBar.setPlayedColor(color)
        timeBar.setScrubberColor(color)
        timeBar.setBufferedColor(ContextCompat.getColor(context, R.color.reels_progress_buffered))
        timeBar.setUnplayedColor(ContextCompat.getColor(context, R.color.reels_progress_background))
    }
}
