/*
 * Checks that Interstitial.loadInterstitial copies the Prebid config id from PrebidSingleton into
 * its AdvertisementProperties and shows a dialog, and that neither happens without an interstitial
 * unit id. PrebidSingleton is global, so each test sets it before loading. A bare
 * AppCompatActivity hosts the ad.
 */
package com.galneria.live.ads

import androidx.appcompat.app.AppCompatActivity
import com.galneria.live.ads.modelo.AdvertisementProperties
import com.galneria.live.ads.modelo.PrebidInitializationData
import com.galneria.live.singletons.PrebidSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun loadsAndShowsTheSectionsInterstitialWithThePrebidConfig() {
        PrebidSingleton.value = PrebidInitializationData().apply { configId = "prebid-home" }
        val properties = AdvertisementProperties().apply { interstitialUnitId = "/6499/home_interstitial" }
        Interstitial(properties).loadInterstitial(activity)
        // Runs the work posted to the main looper so that the dialog is shown before the
        // assertions.
        ShadowLooper.idleMainLooper()
        assertEquals("prebid-home", properties.prebidConfigId)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun withoutAnInterstitialUnitNothingIsRequested() {
        PrebidSingleton.value = PrebidInitializationData().apply { configId = "prebid-home" }
        val properties = AdvertisementProperties()
        Interstitial(properties).loadInterstitial(activity)
        ShadowLooper.idleMainLooper()
        // The config id stays null, so without a unit id the Prebid config is not even read into
        // the properties.
        assertNull(properties.prebidConfigId)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
