/*
 * Declares the contract for analytics trackers: lifecycle and player-view binding, a per-instance
 * reporting switch, access to the player and ads listeners, and one callback per playback,
 * subtitle, cast and ad event. AnalyticsTracker implements every callback as a no-op and routes
 * its listeners' events into these track methods, so subclasses override only what they report.
 */
package com.akamai.amp.analytics;

import android.content.Context;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.cast.OTTDevice;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.VideoPlayerView;

/**
 * Interface implemented by analytics trackers
 *
 */
public interface BaseTracker<T extends AnalyticsTrackerData> extends LabelsTracker {

    /**
     * AnalyticsTracker calls this from setVideoPlayerView, after the player listener has been
     * registered.
     */
    void init();
    /**
     * In AnalyticsTracker this detaches the player listener and schedules cleanup only when
     * multi-instance mode is off.
     */
    void onDestroy();

    /**
     * When true, AnalyticsTracker skips background and foreground tracking and skips cleanup on
     * onDestroy.
     */
    void setMultiInstance(boolean multiInstance);

    void setVideoPlayerView(VideoPlayerView videoPlayerView);

    /**
     * Enable/disable external reporting
     * Disabling external reporting allows internal hierarchy trackers to disable
     * reporting in order for example to report to only one tracker.
     */
    void enableReporting(Boolean enabled);

    boolean isReportingEnabled();

    /**
     *
     * @return player event listener
     */
    IPlayerEventsListener getiPlayerEventsListener();

    /**
     *
     * @return ads event listener
     */
    IAdsComponentListener getiAdsComponentListener();

    /**
     * Method that will reset the tracker instance
     * @param videoPlayerView
     */
    void resetVideoPlayerView(VideoPlayerView videoPlayerView);

    /**
     * AnalyticsTracker calls this at most once per start-to-stop or finish cycle, and never after
     * resetVideoPlayerView.
     */
    void trackStartPlaying(int duration, boolean isLive, String streamUrl);

    void trackPlayEvent();

    void trackPauseEvent();

    void trackResumeEvent();

    void trackStartRebuffering();

    void trackStopRebuffering();

    void trackStopPlaying();

    void trackFinish();

    void trackVideoLoad();

    void trackError(String errorStr);

    /**
     * Unlike onDestroy, AnalyticsTracker schedules cleanup here even in multi-instance mode.
     */
    void trackOnDestroy();

    void trackSendToBackground();

    void trackSendToForeground();

    void trackSeekStarted();

    void trackSeekComplete();

    void trackDeviceConnected(OTTDevice device);

    void trackDeviceDisconnected();

    void trackLogicalResumeIsComing();

    void trackLogicalPauseIsComing();

    void trackOnStart(String cookie);

    /**
     * Whole seconds from a millisecond position, for example 12345 ms gives 12; AnalyticsTracker
     * skips this for live streams.
     */
    void trackPositionUpdate(long playheadPosSeconds);

    /**
     * AnalyticsTracker returns -1 when no player view is attached, or for live streams unless a
     * subclass overrides the live case.
     */
    long getPlayheadPosition();

    void trackPlayRequestedEvent();

    /**
     * AnalyticsTracker runs this on an AsyncTask background thread.
     */
    void cleanup();

    void removeFromPlayerListeners();

    Context getOwner();

    T getData();

    String getExternalLibVersion();

    void trackInit();

    void trackABR();

    void trackFullScreen();

    void trackSubtitlesEnabled();

    void trackSubtitlesDisabled();

    void trackPresetChanges(String data);

    void trackTextStyleChanges(String data);

    void trackFontColorChanges(int data);

    void trackBackgroundColorChanges(int data);

    void trackTextSizeChanged(int data);

    void trackWindowColorChanges(int data);

    void trackFontChanges(String data);

    void trackScreenPositionChanges(String data);

    void trackScrollingChanges(String data);

    void trackAdBreakStart();

    void trackAdBreakEnd();

    void trackAdsLoaded(AdsCount adsCount);

    void trackPauseContentRequested();

    void trackResumeContentRequested();

    void trackOnAllPostrollsEnded();

    void trackAdsStarted(AdsInfo adsInfo);

    void trackAdsEnded();

    void trackAdsError(String s);

    void trackAdsTrackProgress(int progress);

    void trackAdsPlayheadUpdate(int progress);

    void trackAdsPaused();

    void trackAdsResumed();

    void trackPlaybackStalled();
}
