package com.akamai.amp.cast;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import com.akamai.amp.cast.queue.AmpQueueManager;
import com.akamai.amp.cast.values.PlaybackLocation;
import com.akamai.amp.media.VideoPlayerContainer;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Implementations expect onForeground and onBackground to be called in pairs from the same
 * activity's lifecycle. The listener and callback setters only store references. CastHandler
 * attaches them in onForeground and detaches them in onBackground, so a listener set after
 * onForeground is not attached until the next onForeground. Callers should check
 * isRemoteClientActive() before getCastPlaybackState(), because CastHandler reads the state
 * directly from the RemoteMediaClient. getPlaybackLocation() returns null until onForeground or a
 * session callback has set a location.
 */
public interface AmpCastManager {

    /**
     * It will attach an internal listener to the session manager when it is called
     * It should be called in the OnResume of the activity where the Cast lifecycle is implemented
     */
    void onForeground();

    /**
     * It will detach the internal listener from the manager
     * It should be called in the OnPause of the activity where the Cast lifecycle is implemented
     * <p>
     * If you are using ScreenOn/ScreenOff as lifecycle:
     * <p>
     * onBackground -> onPause
     * <p>
     * onForeground -> onResume
     */
    void onBackground();

    /**
     * @return true if the application has an active remote playback
     */
    boolean isConnected();

    /**
     * @return true if the application is connecting to a remote playback. It's useful to inform
     * the user with a dialog, at least the application has the ability to control the media.
     */
    boolean isConnecting();

    /**
     * @return returns true if RemoteMediaClient is active
     */
    boolean isRemoteClientActive();

    /**
     * Will show Introductory Overlay at the top when mediaRouteMenuItem is visible
     * @param activity
     * @param title
     * @param color
     */
    void showIntroductoryOverlay(Activity activity, String title, int color);

    /**
     * Will give the current CastContext
     * @return current CastContext
     */
    CastContext getCastContext();


    /**
     * Will give the actual CastSession
     * @return CastSession
     */
    CastSession getCastSession();

    /**
     * Here the application delegate the inflate of the MediaRouteMediaButton logic to the CastHandler
     * @param context  Activity context
     * @param menu  options Menu. Usual builder.
     * @param menuResId  R.menu
     */
    void initCastButton(final Context context, final Menu menu, final int menuResId);

    /**
     * Sets the CastStateListener
     * @param listener
     */
    void setCastStateListener(CastStateListener listener);

    /**
     * Sets the SessionManagerListener
     * @param listener
     */
    void setSessionManagerListener(SessionManagerListener listener);

    /**
     * Sets the RemoteMediaClientCallback
     * @param callback
     */
    void setRemoteMediaClientCallback(RemoteMediaClient.Callback callback);

    /**
     * Sets the OTT device events listener
     * @param listener
     */
    void setOTTDeviceEventsListener(OTTDeviceEventsListener listener);

    /**
     * Returns current playback location
     * @return PlaybackLocation
     */
    PlaybackLocation getPlaybackLocation();

    /**
     * Returns the current playback state
     * @return int
     */
    int getCastPlaybackState();

    /**
     * Sets the queue manager
     * @param manager
     */
    void setQueueManager(AmpQueueManager manager);

    /**
     * Gets the queue manager
     * @return AmpQueueManager
     */
    AmpQueueManager getQueueManager();

    /**
     * Sets the videoplayer container
     * @param videoPlayerContainer
     */
    void setVideoplayerContainer(VideoPlayerContainer videoPlayerContainer);

}
