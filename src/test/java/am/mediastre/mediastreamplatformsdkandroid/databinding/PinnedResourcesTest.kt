/*
 * Inflates two generated view bindings with an AppCompat-themed inflater and compares the ids of
 * their views with the package's R ids.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding

import am.mediastre.mediastreamplatformsdkandroid.R
import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tree's own R class keeps its ids: its layouts inflate and their views carry those ids. */
@RunWith(RobolectricTestRunner::class)
class PinnedResourcesTest {
    /**
     * The inflater wraps the test application in AppCompat's theme, so theme attributes used by
     * the layouts can resolve.
     */
    private val inflater = LayoutInflater.from(
        ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)
    )

    @Test
    fun playerLayoutsInflateUnderTheTreeIds() {
        val settings = TvSettingsDialogBinding.inflate(inflater)
        assertEquals(R.id.tv_settings_scroll, settings.tvSettingsScroll.id)
        assertEquals(R.id.quality_options_container, settings.qualityOptionsContainer.id)

        // A second layout, the reel item, is checked through its player view.
        val reel = Reelsv2MediaItemBinding.inflate(inflater)
        assertEquals(R.id.player_view, reel.playerView.id)
    }
}
