/*
 * Connects an app's Cast lifecycle to the Cast framework through the shared CastSettings
 * singleton. onForeground registers the internal, client and device-status session listeners, the
 * remote media client callback and the cast state listener, refreshes the cached session, and sets
 * the playback location from the connection state. onBackground removes the internal and client
 * listeners, the callback and the state listener, and pauses the player. Internal session events
 * keep the CastSettings session cache, the callback flag and mLocation in step. Device-status
 * events report connects, with device details, and disconnects to an OTTDeviceEventsListener. The
 * setters only store values, so listeners must be set before onForeground for them to be
 * registered.
 */
package com.akamai.amp.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.akamai.amp.cast.queue.AmpQueueManager;
import com.akamai.amp.cast.utils.AmpCastUtils;
import com.akamai.amp.cast.utils.CastSettings;
import com.akamai.amp.cast.values.PlaybackLocation;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Class that implements AmpCastManager
 */
public class CastHandler implements AmpCastManager {

    public static final String VERSION = "9.3.0";
    private static final String TAG = CastHandler.class.getCanonicalName();

    static {
        // Runs once, when the class is first loaded and before any instance exists.
        Utils.checkModuleVersion(CastHandler.class.getCanonicalName(), VERSION);
    }

    private RemoteMediaClient.Callback mRemoteMediaClientCallback;
    /**
     * Created once and final, so onForeground and onBackground add and remove the same instance.
     */
    private final SessionManagerListener<CastSession> internalSessionManagerListener = new DefaultSessionManagerListener();
    private CastStateListener mCastStateListener;
    /**
     * Stays null until setSessionManagerListener is called; registering or unregistering it while
     * null only logs an error.
     */
    private SessionManagerListener<CastSession> sessionManagerListener;

    /**
     * Passed to every CastSettings lookup made by this handler.
     */
    private Context appContext;

    // Video player view
    private VideoPlayerView videoPlayerView;

    // Introductory Overlay
    private IntroductoryOverlay mIntroductoryOverlay;
    /**
     * Anchor for the introductory overlay, which is shown only while this item is non-null and
     * visible.
     */
    private MenuItem mediaRouteMenuItem;

    // Location
    private PlaybackLocation mLocation;
    /**
     * This flag stops the same callback from being registered twice. registerMediaRemoteCallback
     * runs from onForeground and from several session events. The flag is cleared by a
     * successful unregister or when the cached session ends.
     */
    private boolean remoteCallbackAlreadyRegistered = false;

    // Device Status Listener
    private OTTDeviceEventsListener OTTDeviceEventsListener;
    /**
     * Last device details built by getOTTDevice; set back to null when a session ends.
     */
    private OTTDevice OTTDevice;

    // AmpQueueManager
    private AmpQueueManager ampQueueManager;

    /**
     * Nothing is registered here; registration starts with onForeground.
     */
    public CastHandler(Context context) {
        appContext = context;
    }

    /**
     * A null listener is logged and skipped; otherwise it is added for CastSession sessions.
     */
    private void registerSessionManagerListener(SessionManagerListener listener) {
        if (listener == null) {
            LogManager.error(TAG, "SessionManagerListener is null, it can't be registered");
            return;
        }

        getCastContext().getSessionManager().addSessionManagerListener(listener, CastSession.class);
    }

    private void unregisterSessionManagerListener(SessionManagerListener listener) {
        if (listener == null) {
            LogManager.error(TAG, "SessionManagerListener is null, it can't be unregistered");
            return;
        }

        getCastContext().getSessionManager().removeSessionManagerListener(listener, CastSession.class);
    }

    /**
     * Registers only when a remote client exists, a callback was set and the flag is clear, so a
     * repeat call cannot add the callback twice.
     */
    private void registerMediaRemoteCallback() {
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(appContext);
        if (remoteMediaClient != null && mRemoteMediaClientCallback != null && !remoteCallbackAlreadyRegistered) {
            remoteMediaClient.registerCallback(mRemoteMediaClientCallback);
            remoteCallbackAlreadyRegistered = true;
        } else {
            LogManager.error(TAG, "RemoteMediaClient is null");
        }
    }

    /**
     * Clears the flag only after an actual unregister; when no remote client exists the flag stays
     * set, and later register calls are skipped until a matching session end clears it.
     */
    private void unRegisterMediaRemoteCallback() {
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(appContext);
        if (remoteMediaClient != null && mRemoteMediaClientCallback != null && remoteCallbackAlreadyRegistered) {
            remoteMediaClient.unregisterCallback(mRemoteMediaClientCallback);
            remoteCallbackAlreadyRegistered = false;
        } else {
            LogManager.error(TAG, "RemoteMediaClient is null");
        }
    }

    /**
     * A null listener is logged and skipped.
     */
    private void registerCastStateListener() {
        if (mCastStateListener == null) {
            LogManager.error(TAG, "CastStateListener can't be registered, CastSession is null");
            return;
        }
        getCastContext().addCastStateListener(mCastStateListener);
    }

    private void unregisterCastStateListener() {
        if (mCastStateListener == null) {
            LogManager.error(TAG, "CastStateListener can't be unregistered, CastSession is null");
            return;
        }
        getCastContext().removeCastStateListener(mCastStateListener);
    }

    /**
     * Of its callbacks, only session start and session end do anything.
     */
    private SessionManagerListener<CastSession> deviceStatusListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession session) {}

        @Override
        public void onSessionStarted(CastSession castSession, String sessionId) {
            // notify the listener after a short delay
            Handler handler = new Handler();
            // The Handler is bound to the calling thread's looper; after 100 ms the device is read
            // at run time, so the listener gets the details of the session as it is then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(OTTDeviceEventsListener != null) OTTDeviceEventsListener.onCastAppConnected(getOTTDevice());
                }
            }, 100);
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {}

        @Override
        public void onSessionEnding(CastSession castSession) {}

        @Override
        public void onSessionEnded(CastSession castSession, int i) {
            // Cleared before the listener is told, so a later getOTTDevice without a session
            // cannot return this device.
            OTTDevice = null;
            if(OTTDeviceEventsListener != null) OTTDeviceEventsListener.onCastAppDisconnected();
        }

        @Override
        public void onSessionResuming(CastSession castSession, String s) {}

        @Override
        public void onSessionResumed(CastSession castSession, boolean b) {}

        @Override
        public void onSessionResumeFailed(CastSession castSession, int i) {}

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {}
    };

    // Updates & returns the values of OTTDevice
    private OTTDevice getOTTDevice(){
        // A new object is built each time a session with a device is cached; otherwise the stored
        // value is returned unchanged, which is null before any connection or after a session end.
        if (CastSettings.get().getCastSession() != null && CastSettings.get().getCastSession().getCastDevice() != null) {
            OTTDevice = new OTTDevice();
            OTTDevice.deviceName = CastSettings.get().getCastSession().getCastDevice().getFriendlyName();
            OTTDevice.deviceID = CastSettings.get().getCastSession().getCastDevice().getDeviceId();
            OTTDevice.deviceModel = CastSettings.get().getCastSession().getCastDevice().getModelName();
            OTTDevice.deviceVersion = CastSettings.get().getCastSession().getCastDevice().getDeviceVersion();
        }
        return OTTDevice;
    }

    //**********************************************************************************************
    // API
    //**********************************************************************************************

    @Override
    public void setOTTDeviceEventsListener(OTTDeviceEventsListener listener) {
        this.OTTDeviceEventsListener = listener;
    }

    @Override
    public void setVideoplayerContainer(final VideoPlayerContainer videoplayerContainer){
        // The player view is stored only once the container reports that it was created; until
        // then onForeground and onBackground do nothing with the player. Each call adds another
        // callback.
        videoplayerContainer.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            @Override
            public void onVideoPlayerCreated() {
                videoPlayerView =  videoplayerContainer.getVideoPlayer();
            }
            @Override
            public void onResourceReady(MediaResource resource) {}
            @Override
            public void onResourceError(ErrorType errorType, Exception exception) {}
        });
    }

    @Override
    public AmpQueueManager getQueueManager() {
        return ampQueueManager;
    }

    @Override
    public PlaybackLocation getPlaybackLocation() {
        // Null until onForeground or an internal session event sets it.
        return mLocation;
    }

    @Override
    public void setQueueManager(AmpQueueManager ampQueueManager) {
        this.ampQueueManager = ampQueueManager;
    }

    @Override
    public void setCastStateListener(CastStateListener castStateListener) {
        this.mCastStateListener = castStateListener;
    }

    @Override
    public void setSessionManagerListener(SessionManagerListener sessionManagerListener) {
        this.sessionManagerListener = sessionManagerListener;
    }

    @Override
    public void setRemoteMediaClientCallback(RemoteMediaClient.Callback remoteMediaClientCallback) {
        this.mRemoteMediaClientCallback = remoteMediaClientCallback;
    }

    @Override
    public void initCastButton(final Context context, final Menu menu, final int menuResId) {

        // Keeps the returned item for showIntroductoryOverlay.
        mediaRouteMenuItem = AmpCastUtils.initCastButton(context, menu, menuResId);
    }

    @Override
    public CastContext getCastContext() {
        return CastSettings.get().getCastContext(appContext);
    }

    @Override
    public CastSession getCastSession() {
        // Refreshes the CastSettings cache before reading it, unlike the other reads of the cached
        // session in this class.
        CastSettings.get().updateCastSession(appContext);
        return CastSettings.get().getCastSession();
    }

    @Override
    public void onForeground() {
        registerSessionManagerListener(internalSessionManagerListener);

        // setting the parent session manager given by client
        registerSessionManagerListener(sessionManagerListener);

        // Each call to onForeground removes and registers this listener again, and onBackground
        // never removes it.
        unregisterSessionManagerListener(deviceStatusListener);
        registerSessionManagerListener(deviceStatusListener);
        // Guarded by the flag, so calling onForeground twice without onBackground registers the
        // callback once.
        registerMediaRemoteCallback();
        registerCastStateListener();
        // The return value is ignored; the call only refreshes the cached session.
        getCastSession(); // update casting session

        // For example, with an active connection mLocation becomes REMOTE; with none it becomes
        // LOCAL.
        updateLocationBasedOnConnection();

        if (videoPlayerView != null)
            videoPlayerView.onResume();
    }

    private void updateLocationBasedOnConnection() {
        // Location is decided solely by CastSettings.isConnected.
        if (isConnected()) {
            mLocation = PlaybackLocation.REMOTE;
        } else {
            mLocation = PlaybackLocation.LOCAL;
        }
    }

    @Override
    public void onBackground() {
        unregisterSessionManagerListener(internalSessionManagerListener);

        // setting the parent session manager listener given by client
        unregisterSessionManagerListener(sessionManagerListener);

        // With no remote client the callback is not removed and the flag stays set.
        unRegisterMediaRemoteCallback();
        unregisterCastStateListener();

        if (videoPlayerView != null)
            videoPlayerView.onPause();
    }

    @Override
    public boolean isConnected() {
        return CastSettings.get().isConnected(appContext);
    }

    @Override
    public boolean isConnecting() {
        return CastSettings.get().isConnecting(appContext);
    }

    @Override
    public void showIntroductoryOverlay(final Activity activity, final String title, final int color) {
        // Any overlay still shown is removed before a new one may be built.
        if (mIntroductoryOverlay != null) {
            mIntroductoryOverlay.remove();
        }

        if ((mediaRouteMenuItem != null) && mediaRouteMenuItem.isVisible()) {
            // Building and showing are posted to the Handler, so they run in a later message on
            // this thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // setSingleTime makes the Cast framework show this overlay only once.
                    mIntroductoryOverlay = new IntroductoryOverlay.Builder(
                            activity, mediaRouteMenuItem)
                            .setTitleText(title)
                            .setOverlayColor(color)
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            // Cleared on dismissal, so the next call does not try
                                            // to remove an overlay that is already gone.
                                            mIntroductoryOverlay = null;
                                        }
                                    })
                            .build();
                    mIntroductoryOverlay.show();
                }
            });
        }
    }

    @Override
    public boolean isRemoteClientActive() {
        // Active means only that CastSettings returns a non-null remote client for the app
        // context.
        return CastSettings.get().getRemoteMediaClient(appContext) != null;
    }

    @Override
    public int getCastPlaybackState() {
        // Requires an active remote client, see isRemoteClientActive; the state comes straight
        // from RemoteMediaClient.getPlayerState.
        return CastSettings.get().getRemoteMediaClient(appContext).getPlayerState();
    }

    //**********************************************************************************************
    // Internal events
    //**********************************************************************************************
    private class DefaultSessionManagerListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Only an end of the cached session clears the cache and the flag, so the end of a
            // different session leaves the current one in place.
            if (session == CastSettings.get().getCastSession()) {
                CastSettings.get().overrideCastSession(null);
                remoteCallbackAlreadyRegistered = false;
            }
            // A register attempt follows every end, whether or not the cache was cleared; the
            // location becomes LOCAL either way.
            registerMediaRemoteCallback();
            mLocation = PlaybackLocation.LOCAL;
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            // The session is cached first, then the callback registered and the location set to
            // REMOTE, the same steps as onSessionStarted.
            CastSettings.get().overrideCastSession(session);
            registerMediaRemoteCallback();
            mLocation = PlaybackLocation.REMOTE;
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            CastSettings.get().overrideCastSession(session);
            registerMediaRemoteCallback();
            mLocation = PlaybackLocation.REMOTE;
        }

        @Override
        public void onSessionStartFailed(CastSession session, int i) {
            // A failed start keeps playback local.
            mLocation = PlaybackLocation.LOCAL;
        }

        @Override
        public void onSessionStarting(CastSession session) {}

        @Override
        public void onSessionEnding(CastSession session) {}

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {}

        @Override
        public void onSessionResumeFailed(CastSession session, int i) {
            // A failed resume also falls back to local playback.
            mLocation = PlaybackLocation.LOCAL;
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            // Suspension unregisters the callback and clears the flag when a client exists, so a
            // later resume can register it again; the location is left unchanged.
            unRegisterMediaRemoteCallback();
        }
    }
}
