package com.akamai.amp.ads;

/**
 * Told of an ads component's life: loading, ad breaks, each ad's progress and its errors.
 */
public interface IAdsComponentListener {
    void onListenerRegistered();
    void onAdsInitialized();
    void onAdsError(String errorMessage);
    void onPauseContentRequested();
    void onResumeContentRequested();
    void onAdsLoaded(AdsCount adsCount);
    void onAdsStarted(AdsInfo adsInfo);
    void onAdEvent();
    void onAdBreakStarted();
    void onAdBreakEnded();
    void onAllPostrollsEnded();
    void onAdsPaused();
    void onAdsResumed();
    void onAdsEnded();
    void onAdsTapped();
    void onAdsTrackProgress(int progress);
    void onAdsPlayheadUpdate(int time);
}
