// Stand-in for the Google Mobile Ads SDK (play-services-ads is not served; no ad server can be
// had): a load for a unit id answers on the main thread with a house ad, a blank unit id with an
// invalid-request error; show() covers the activity with a full-screen dialog naming the unit,
// closed by a tap.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAd {
    public abstract void show(Activity activity);

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError());
            } else {
                callback.onAdLoaded(new HouseAd(adUnitId));
            }
        });
    }

    private static final class HouseAd extends AdManagerInterstitialAd {
        private final String adUnitId;

        HouseAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void show(Activity activity) {
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            TextView view = new TextView(activity);
            view.setText("Ad · " + adUnitId);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(view);
            dialog.show();
        }
    }
}
