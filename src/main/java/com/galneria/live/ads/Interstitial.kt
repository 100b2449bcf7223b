/*
 * Loads an Ad Manager interstitial for the unit id in the given AdvertisementProperties and shows
 * it as soon as it arrives. The Prebid config id is read once, from PrebidSingleton, when the
 * object is built. Each load call copies that id into the properties and logs them. The load
 * callback sets or clears the held ad, and showInterstitial reads it, so showing relies on a load
 * having completed.
 */
package com.galneria.live.ads

import android.app.Activity
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.galneria.live.ads.modelo.AdvertisementProperties
import com.galneria.live.singletons.PrebidSingleton
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class Interstitial(private var mProperties: AdvertisementProperties) {

    private var mPublisherInterstitialAd: AdManagerInterstitialAd? = null
    /**
     * Read once at construction, so a later change to PrebidSingleton's value is not seen by this
     * instance.
     */
    private val prebidId: String? = PrebidSingleton.value?.configId

    fun loadInterstitial(context: AppCompatActivity?) {
        // With no interstitial unit id the call does nothing: no request is made and
        // prebidConfigId is left as it was.
        if (mProperties.interstitialUnitId != null) {
            mProperties.prebidConfigId = prebidId
            Log.i("AztecaAds", mProperties.toString())
            val adRequest = AdManagerAdRequest.Builder().build()
            AdManagerInterstitialAd.load(
                context!!, mProperties.interstitialUnitId!!,
                adRequest, object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        mPublisherInterstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                        super.onAdLoaded(interstitialAd)
                        mPublisherInterstitialAd = interstitialAd
                        showInterstitial(context)
                    }
                }
            )
        }
    }

    fun showInterstitial(context: AppCompatActivity?) {
        mPublisherInterstitialAd!!.show(context as Activity)
    }

}
