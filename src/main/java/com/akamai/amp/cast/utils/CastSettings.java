/*
 * Keeps process-wide cast state in a lazily created singleton: the receiver app id, the target
 * activity's class name and a cached CastSession. isConnected and isConnecting first refresh the
 * cached session from the CastContext's SessionManager. A session set through overrideCastSession
 * therefore lasts only until the next such call. getRemoteMediaClient builds on isConnected, so it
 * returns a client only while the current session reports connected.
 */
package com.akamai.amp.cast.utils;

import android.app.Activity;
import android.content.Context;

import com.akamai.amp.utils.LogManager;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSettings {
	public String TAG = getClass().getSimpleName();

	private static CastSettings	castSettings;
	private CastSession mCastSession;
	private String defaultAppId;
	private String targetActivity;
	private final int PRELOAD_TIME_S = 20;

	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static CastSettings	get() {
		if (castSettings == null) {
			castSettings = new CastSettings();
		}
		return castSettings;
	}

	/**
	 * Only the class name string is stored, and a null class throws when getName is called.
	 */
	public void setTargetActivity(Class<? extends Activity> targetActivity) {
		this.targetActivity = targetActivity.getName();
	}

	public void setAppId(String appId) {
		defaultAppId = appId;
	}

	public String getAppId() {
		return defaultAppId;
	}

	public String getTargetActivity() {
		return targetActivity;
	}

	/**
	 * The stored session is replaced whenever updateCastSession runs, including inside isConnected
	 * and isConnecting.
	 */
	public void	overrideCastSession(CastSession session) {
		this.mCastSession = session;
	}

	public CastSession getCastSession() { return mCastSession; }

	public void updateCastSession(Context context) {
		this.mCastSession = getCastContext(context).getSessionManager().getCurrentCastSession();
	}

	public CastContext getCastContext(Context context) { return CastContext.getSharedInstance(context); }

	/**
	 * The session is reloaded before the check, so the answer reflects the current session. No
	 * session means false.
	 */
	public boolean	isConnected(Context context) {
		updateCastSession(context);
		if (mCastSession != null) {
			return mCastSession.isConnected();
		} else {
			LogManager.log(TAG, "Cast Session is null, it can't be used");
			return false;
		}
	}

	public boolean isConnecting(Context context) {
		updateCastSession(context);
		if (mCastSession != null) {
			return mCastSession.isConnecting();
		} else {
			LogManager.log(TAG, "Cast Session is null, it can't be used");
			return false;
		}
	}

	public RemoteMediaClient getRemoteMediaClient(Context context) {

		RemoteMediaClient mediaClient = null;

		// before calling getRemoteMediaClient() we should be sure that is connected
		if (! isConnected(context)) {
			LogManager.error(TAG, "Trying to get a RemoteMediaClient when no CastSession is started");
			return mediaClient;
		}
		// This point is reached only after isConnected has refreshed the session and found it
		// non-null and connected.
		mediaClient = getCastSession().getRemoteMediaClient();

		return mediaClient;
	}

	/**
	 * Returns 20 seconds, which createMediaQueueItem uses as each queue item's preload time.
	 */
	public int getPreloadTimeS(){
		return PRELOAD_TIME_S;
	}

}
