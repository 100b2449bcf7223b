/*
 * Checks that SSLPatchInstaller, run where Google Play services is not available, reports true
 * through its callback and shows no dialog.
 */
package com.galneria.live.comun

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SSLPatchInstallerTest {

    @Test
    fun withoutPlayServicesTheUpdateIsSkippedAndReportedDone() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var result: Boolean? = null
        SSLPatchInstaller(activity, activity.lifecycle).installAsync { result = it }
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s in 20 ms steps, moving both the main looper's clock and real time,
        // so both posted and background work can finish.
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertEquals(true, result)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
