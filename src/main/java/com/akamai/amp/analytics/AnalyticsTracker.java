package com.akamai.amp.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.cast.OTTDevice;
import com.akamai.amp.config.Config;
import com.akamai.amp.config.data.GenericData;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base class for all analytics trackers, implements core functionality but does not report to any analytics
 * The goal is to minimize the dependencies.
 * All methods of the BaseTracker interface are implemented to be "empty" meaning they do not report anywhere.
 *
 * @param <T> is the analytics specific data type to report
 */
public abstract class AnalyticsTracker<T extends AnalyticsTrackerData> implements BaseTracker<T> {

    /**
     * Playback state shared by both listeners. latestReportedPositionSeconds stays -1 until the
     * first position update on a non-live stream.
     */
    private static final String LOG_TAG = "AnalyticsTracker";
    protected static final String UNKNOWN_VERSION = "UNKNOWN_VERSION";
    protected boolean isSessionInitialized = false;
    protected boolean multiInstance = false;
    protected boolean trackPlaybackInit = true;
    protected T data;
    protected VideoPlayerView mVideoPlayerView;
    private boolean mPlaying = false;
    protected boolean mEnabledReporting = true;
    protected static final long NOT_REPORTED = -1;
    protected int latestReportedPositionSeconds = -1;
    protected boolean isLive = false;
    protected int currentTimeInMillis = 0;
    protected int duration = 0;

    /**
     * Constructor should accept analytics specific data
     * In case data is null an attempt would be made to load the data from the config
     * An exception is thrown in case the config is not loaded or missing required data
     *
     * @param data is the analytics specific data model
     * @param moduleName is the name of the analytics modules
     * @param moduleExpectedVersion is the version expected of the analytics modules
     */
    public AnalyticsTracker(T data, String moduleName, String moduleExpectedVersion) {
        // The module version is checked before the data is set. setData can throw
        // IllegalStateException when data is null, so a failing check stops construction first.
        Utils.checkModuleVersion(moduleName, moduleExpectedVersion);
        setData(data);
    }

    /**
     * setVideoPlayerView calls the abstract init() from this constructor. Subclass field
     * initializers have not run yet at that point, so init() must not rely on them. The two
     * listener fields are already set, because this class's initializers run before its
     * constructor body.
     */
    public AnalyticsTracker(VideoPlayerView videoPlayerView, T data, String moduleName, String moduleExpectedVersion) {
        Utils.checkModuleVersion(moduleName, moduleExpectedVersion);
        setData(data);
        setVideoPlayerView(videoPlayerView);
    }

    /**
     * Enable/Disable reporting for this tracker instance
     *
     * @param enabled
     */
    @Override
    public void enableReporting(Boolean enabled) {
        // A null Boolean throws NullPointerException when it is unboxed.
        mEnabledReporting = enabled;
    }

    /**
     * Return whether reporting is enabled or not for this tracker instance
     *
     * @return
     */
    public boolean isReportingEnabled() {
        return mEnabledReporting;
    }

    /**
     *
     * @return the player events listener associated with this tracker instance
     */
    public IPlayerEventsListener getiPlayerEventsListener() {
        return iPlayerEventsListener;
    }

    /**
     *
     * @return  the ads events listener associated with this tracker instance
     */
    public IAdsComponentListener getiAdsComponentListener() {
        return iAdsComponentListener;
    }

    @Override
    public void setMultiInstance(boolean multiInstance) {
        this.multiInstance = multiInstance;
    }

    @Override
    public void trackStartPlaying(int duration, boolean isLive, String streamUrl) {
        // Only isLive is stored here; duration and streamUrl are not. getPlayheadPosition depends
        // on isLive, so an override should call super or set it itself.
        this.isLive = isLive;
        trackPlayEvent();
    }

    @Override
    public void trackError(String errorStr) {
        Log.e(LOG_TAG, "trackError: " + errorStr);
    }

    @Override
    public void trackOnDestroy() {
        // Unlike onDestroy, this always runs cleanup, even when multiInstance is true.
        doDestroy(true);
    }

    public void trackAdsError(String errorMessage) {
        Log.e(LOG_TAG, "ADS Error: " + errorMessage);
    }

    /**
     * Forwards ad events to the overridable track* hooks. onListenerRegistered, onAdsInitialized,
     * onAdEvent and onAdsTapped are ignored.
     */
    private IAdsComponentListener iAdsComponentListener = new IAdsComponentListener() {
        @Override
        public void onListenerRegistered() {
        }

        @Override
        public void onAdsInitialized() {
        }

        @Override
        public void onAdsError(String errorMessage) {
            Log.e(LOG_TAG, "ADS Error: " + errorMessage);
            trackAdsError(errorMessage);
        }

        @Override
        public void onPauseContentRequested() {
            trackPauseContentRequested();
        }

        @Override
        public void onResumeContentRequested() {
            trackResumeContentRequested();
        }

        @Override
        public void onAdsLoaded(AdsCount adsCount) {
            trackAdsLoaded(adsCount);
        }

        @Override
        public void onAdsStarted(AdsInfo adsInfo) {
            trackAdsStarted(adsInfo);
        }

        @Override
        public void onAdEvent() {}

        @Override
        public void onAdBreakStarted() {
            trackAdBreakStart();
        }

        @Override
        public void onAdBreakEnded() {
            trackAdBreakEnd();
        }

        @Override
        public void onAllPostrollsEnded() {
            trackOnAllPostrollsEnded();
        }

        @Override
        public void onAdsPaused() {
            trackAdsPaused();
        }

        @Override
        public void onAdsResumed() {
            trackAdsResumed();
        }

        @Override
        public void onAdsEnded() {
            trackAdsEnded();
        }

        @Override
        public void onAdsTapped() {
        }

        @Override
        public void onAdsTrackProgress(int progress) {
            trackAdsTrackProgress(progress);
        }

        @Override
        public void onAdsPlayheadUpdate(int time) {
            trackAdsPlayheadUpdate(time);
        }
    };

    /**
     * Implementation for Player events listener
     * All events are processed by the corresponding methods.
     * Any of those methods can be overridden
     */
    private IPlayerEventsListener iPlayerEventsListener =
            new IPlayerEventsListener() {
                @Override
                public boolean onPlayerEvent(int code) {
                    // Each code is routed to its track* hook. Codes not listed fall to the default
                    // branch and are ignored.
                    switch (code) {
                        case 0: // Position update
                            // The position is refreshed even for live streams. Only non-live
                            // streams with a view get a reported position. For example, 12000 ms
                            // becomes 12 s by integer division.
                            currentTimeInMillis = getCurrentPositionInMillis();
                            if(mVideoPlayerView != null && !isLive) {
                                latestReportedPositionSeconds = currentTimeInMillis / 1000;
                                trackPositionUpdate(latestReportedPositionSeconds);
                            }
                            // This class never sets isSessionInitialized. Unless a subclass sets
                            // it in trackInit, trackInit and trackABR run on every position
                            // update.
                            if (!isSessionInitialized) {
                                trackInit();
                                // report the ABR bitrate as the value when playback starts
                                trackABR();
                            }
                            break;
                        case 9: //Load
                            // trackPlaybackInit becomes false after resetVideoPlayerView. The
                            // load, start and play-requested events are then not reported again
                            // for the reset view.
                            if (trackPlaybackInit) {
                                trackVideoLoad();
                            }
                            break;
                        case 33://Playback Stalled
                            trackPlaybackStalled();
                            break;
                        case 4://Error
                            final String errorStr = "Error code: " + mVideoPlayerView.getLastErrorCode() + ", last HTTP code: " + mVideoPlayerView.getLastHttpErrorCode();
                            trackError(errorStr);
                            break;
                        case 3://Start playing
                            // Without a view the URL stays empty, and duration and isLive keep
                            // their previous values.
                            String url = "";
                            if (mVideoPlayerView != null) {
                                duration = mVideoPlayerView.getTimelineDuration();
                                url = mVideoPlayerView.getStreamUrl();
                                isLive = mVideoPlayerView.isLive();
                            }
                            // mPlaying makes the start event report once. Only Stop (21) or Finish
                            // (2) clear it, so a repeated start code is ignored until then.
                            if (!mPlaying && trackPlaybackInit) {
                                mPlaying = true;
                                trackStartPlaying(duration, isLive, url);
                            }
                            break;
                        case 5://Start rebuffering
                            // Rebuffering is reported only between a start and a stop or finish.
                            if (mPlaying) {
                                trackStartRebuffering();
                            }
                            break;
                        case 6://Stop rebuffering
                            if (mPlaying) {
                                trackStopRebuffering();
                            }
                            break;
                        case 11://Seek completed
                            trackSeekComplete();
                            break;
                        case 15://Resume
                            trackResumeEvent();
                            break;
                        case 16:// Player paused
                            trackPauseEvent();
                            break;
                        case 17:// Send to background
                            // With multiInstance set, background and foreground transitions are
                            // not reported by this instance.
                            if (!multiInstance) {
                                trackSendToBackground();
                            }
                            break;
                        case 18: // Send to foreground
                            if (!multiInstance) {
                                trackSendToForeground();
                            }
                            break;
                        case 21: //Stop
                            trackStopPlaying();
                            // Cleared after trackStopPlaying so the next start code is reported
                            // again.
                            mPlaying = false;
                            break;
                        case 2: //Finish
                            // The position is refreshed first so trackFinish sees the final
                            // playhead.
                            currentTimeInMillis = getCurrentPositionInMillis();
                            trackFinish();
                            mPlaying = false;
                            break;
                        case 23://Destroy
                            // onDestroy removes this listener from the view. Cleanup runs only
                            // when multiInstance is false.
                            currentTimeInMillis = getCurrentPositionInMillis();
                            onDestroy();
                            break;
                        case 26: // LOGICAL_RESUME_IS_COMING
                            trackLogicalResumeIsComing();
                            break;
                        case 27 : //Logical pause is coming
                            trackLogicalPauseIsComing();
                            break;
                        case 19://Seek Started
                            trackSeekStarted();
                            break;
                        case 22:
                            if(trackPlaybackInit) {
                                trackPlayRequestedEvent();
                            }
                            break;
                        case 32:
                            trackSubtitlesDisabled();
                            break;
                        case 8:
                            trackABR();
                            break;
                        case 12:
                            trackFullScreen();
                            break;
                        case 31:
                            trackSubtitlesEnabled();
                            break;
                        default:
                            break;//ignored
                    }

                    // Returns true for every code, including ignored ones.
                    return true;
                }

                public boolean onPlayerExtendedEvent(int code, int param1, int param2) {
                    return true;
                }
            };;

    /**
     * Default implementations for track labels methods, do nothing
     */
    @Override public void setAdLabels(Map labels) {}
    @Override public void setContentLabels(Map labels) {}
    @Override public void setAdLabel(String key, String value) {}
    @Override public void setContentLabel(String key, String value) {}
    /******END label methods **********************************************************************/

    /**
     * Calling destroy should unregister from player events
     */
    @Override
    public void onDestroy() {
        // Logged at error level, so destruction shows up in error logs.
        LogManager.error(LOG_TAG, "onDestroy()");
        destroy();
    }

    /**
     * A null view is logged and ignored, keeping any previous view, but init() still runs.
     */
    @Override
    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        // set the player event listener according to the videoPlayerView object
        doSetVideoPlayerView(videoPlayerView);
        // call init to do further implementation and calls into the specific plug in
        init();
    }

	/**
	 * Unlike setVideoPlayerView, this does not call init(). Nothing in this class sets
	 * trackPlaybackInit back to true.
	 */
	@Override
    public void resetVideoPlayerView(VideoPlayerView videoPlayerView) {
		// set the player event listener according to the videoPlayerView object
        doSetVideoPlayerView(videoPlayerView);
        // playback start events are not tracked again for the reset view
        trackPlaybackInit = false;
    }

    @Override
    public void removeFromPlayerListeners() {
        // The view reference is cleared even when it is already null. Afterwards getOwner returns
        // null and getPlayheadPosition returns NOT_REPORTED.
        if (mVideoPlayerView != null) {
            mVideoPlayerView.removeEventsListener(getiPlayerEventsListener());
        }
        // set the null to completely disassociate the player view with the tracker
        mVideoPlayerView = null;
    }

    /**
     * Implemented by sub classes
     *
     * @return version of external reporting library
     */
    public abstract String getExternalLibVersion();

    @Override
    public Context getOwner() {
        return mVideoPlayerView == null ? null : mVideoPlayerView.getContext();
    }

    /**
     * Setter method for analytics data
     *
     * @param data is the analytics specific data
     */
    public void setData(T data) {
        // With null data, the config must be loaded and loadDataFromConfig must return data, or
        // IllegalStateException is thrown. The base loadDataFromConfig always returns null, so a
        // subclass that does not override it needs non-null data.
        if (data == null) {
            checkConfigModelIsInitialized();
            this.data = loadDataFromConfig();
            if (this.data == null) {
                throw new IllegalStateException("The analytics data was not provided");
            }
        } else {
            this.data = data;
        }
    }

    /**
     * @return the analytics data
     */
    public T getData() {
        return data;
    }

    /**********Internal methods, should not be used by external classes*************************************************/
    private void destroy() {
        // Shared instances (multiInstance) only detach from the view and skip cleanup.
        doDestroy(!multiInstance);
    }

    private void doDestroy(boolean cleanup) {
        removeFromPlayerListeners();
        if (cleanup) {
            // Listeners are removed first, then cleanup runs later on the AsyncTask serial
            // background executor. This call returns before cleanup finishes, and cleanup must not
            // touch views.
            AsyncTask.execute(this::cleanup);
        }
    }

    private void doSetVideoPlayerView(final VideoPlayerView videoPlayerView) {
        // A null view leaves the current view and listener registration unchanged. This method
        // only adds the listener; it never removes it from an earlier view.
        if (videoPlayerView == null) {
            LogManager.error(LOG_TAG, "setVideoPlayerView: VideoPlayerView is NULL()");
            return;
        }
        this.mVideoPlayerView = videoPlayerView;
        mVideoPlayerView.addEventsListener(getiPlayerEventsListener());
    }
    /***********end internal methods*****************************************************************************/

    /******ABSTRACT METHODS, should be overridden by sub classes **********/
    /**
     * implementation specific init code
     */
    @Override
    public abstract void init();

    /******END ABSTRACT METHODS **********/

    /******PROTECTED METHODS used by subclasses **********/
    protected void checkConfigModelIsInitialized() {
        // A null config and an unloaded config each get their own message.
        com.akamai.amp.config.Config config = Config.getConfig();
        if (config == null) {
            // the config needs to be loaded before this library is started
            throw new IllegalStateException("com.akamai.amp.config.Config is null");
        }
        if (!config.configLoaded) {
            throw new IllegalStateException("com.akamai.model.Config has not been loaded");
        }
    }

    /**
     * Implementation specific load code, to be overridden by sub classes that can load their data
     * from the config
     *
     * @return the data loaded from the config or null if data was not found or sub classes do not implement this
     */
    protected T loadDataFromConfig() {
        return null;
    }

    protected void addValue(String metadata, String value, Map<String, String> map) {
        // A null key or value is skipped, so an existing entry is never replaced by null.
        if (metadata != null && value != null) {
            map.put(metadata, value);
        }
    }

    protected void moveValues(GenericData data, Map<String, String> map) {
        // Copies every non-null entry of data.getValues() into map; nothing is removed from data
        // here.
        for (String key : data.getValues().keySet()) {
            addValue(key, data.getValues().get(key), map);
        }
    }

    protected void addValues(GenericData data, Map<String, String> map) {
        // Reads each key listed by getAllMetadata through getValue, skipping null values.
        for (String key : data.getAllMetadata()) {
            addValue(key, data.getValue(key), map);
        }
    }

    /**
     * checks if missing fields and adds the incorrect value to the missing ones to make sure report will go
     */
    protected void checkMissingMandatoryValues(GenericData data, String tag, String incorrectValue) {

        // Mandatory fields with a null value are logged together and then filled with
        // incorrectValue so the report can still be sent. For example, mandatory {a, b} with b
        // null logs [b] and sets b to incorrectValue. An empty set logs nothing and changes
        // nothing.
        Set<String> missing = getMissingMandatoryValues(data);
        if (!missing.isEmpty()) {
            Log.e(tag, "ERROR: Missing mandatory field(s): " + missing);
        }
        addMissingMandatoryValuesWithDefault(data, incorrectValue, missing);
    }

    private void addMissingMandatoryValuesWithDefault(GenericData data, String defaultValue, Set<String> missing) {
        for (String key : missing) {
            data.addValue(key, defaultValue);
        }
    }

    private Set<String> getMissingMandatoryValues(GenericData data) {
        final Set<String> missing = new HashSet<>();
        for (String mandatoryField : data.getMandatoryMetadata()) {
            if(data.getValue(mandatoryField) == null) {
                missing.add(mandatoryField);
            }
        }
        return missing;
    }

    protected String evaluateJs(String input) {
        // Without a config the input is returned unchanged.
        Config config = Config.getConfig();
        if (config == null) {
            return input;
        } else {
            return config.validateJSExpression(input);
        }
    }

    protected String str(Object o) {
        // A null argument yields the string "null".
        return String.valueOf(o);
    }
    /******ENDOF PROTECTED METHODS used by subclasses **********/

    protected int getCurrentPositionInMillis() {
        // The timeline position is scaled by 1000, so 12 gives 12000. The position-update branch
        // divides by 1000 again and reports 12 s.
        return mVideoPlayerView != null ? mVideoPlayerView.getCurrentTimelinePosition() * 1000 : currentTimeInMillis;
    }

    @Override
    public void cleanup() {}

    @Override
    public long getPlayheadPosition() {
        // Without a view, -1 is returned. Live streams defer to getPlayheadPositionForLive, which
        // returns -1 unless overridden. Other streams return the last reported second, which is -1
        // before the first update.
        if(mVideoPlayerView == null) {
            return NOT_REPORTED;
        }
        return isLive ? getPlayheadPositionForLive() : latestReportedPositionSeconds;
    }

    protected long getPlayheadPositionForLive() {
        return NOT_REPORTED;
    }

    /**
     * No-op defaults; subclasses override only the events they report.
     */
    @Override public void trackPlaybackStalled() {}

    @Override public void trackPlayEvent() {}
    @Override public void trackPauseEvent() {}
    @Override public void trackResumeEvent() {}
    @Override public void trackStartRebuffering() {}
    @Override public void trackStopRebuffering() {}
    @Override public void trackStopPlaying() {}
    @Override public void trackInit() {}
    @Override public void trackFullScreen() {}
    @Override public void trackFinish() {}
    @Override public void trackVideoLoad() {}
    @Override public void trackPlayRequestedEvent() {}
    @Override public void trackSendToBackground() {}
    @Override public void trackSendToForeground() {}
    @Override public void trackSeekStarted() {}
    @Override public void trackSeekComplete() {}
    @Override public void trackDeviceConnected(OTTDevice device) {}
    @Override public void trackDeviceDisconnected() {}
    @Override public void trackLogicalResumeIsComing() {}
    @Override public void trackLogicalPauseIsComing() {}
    @Override public void trackOnStart(String source) {}
    @Override public void trackPositionUpdate(long position) {}
    @Override public void trackABR() {}
    @Override public void trackSubtitlesEnabled() {}
    @Override public void trackSubtitlesDisabled() {}
    @Override public void trackPresetChanges(String data) {}
    @Override public void trackTextStyleChanges(String data) {}
    @Override public void trackFontColorChanges(int data) {}
    @Override public void trackBackgroundColorChanges(int data) {}
    @Override public void trackTextSizeChanged(int data) {}
    @Override public void trackWindowColorChanges(int data) {}
    @Override public void trackFontChanges(String data) {}
    @Override public void trackScreenPositionChanges(String data) {}
    @Override public void trackScrollingChanges(String data) {}
    @Override public void trackAdBreakStart() {}
    @Override public void trackAdBreakEnd() {}
    @Override public void trackOnAllPostrollsEnded() {}
    @Override public void trackAdsStarted(AdsInfo adsInfo) {}
    @Override public void trackAdsLoaded(AdsCount adsCount) {}
    @Override public void trackAdsEnded() {}
    @Override public void trackPauseContentRequested() {}
    @Override public void trackResumeContentRequested() {}
    @Override public void trackAdsTrackProgress(int progress) {}
    @Override public void trackAdsPlayheadUpdate(int pos) {}
    @Override public void trackAdsPaused() {}
    @Override public void trackAdsResumed() {}

}
