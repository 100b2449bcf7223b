package com.akamai.amp.media;

import android.content.Context;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.akamai.amp.config.AMPConfig;
import com.akamai.amp.config.AMPConfigLoader;
import com.akamai.amp.config.Config;
import com.akamai.amp.exoplayer2.DefaultLoadControl;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.exoplayer2.util.EventLogger;
import com.akamai.amp.media.elements.AMPFeedLoader;
import com.akamai.amp.media.elements.DRMKey;
import com.akamai.amp.media.elements.Media;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.Source;
import com.akamai.amp.media.elements.loaders.PMDFactoryLoader;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.media.errors.IErrorBeacon;
import com.akamai.amp.media.exowrapper2.drm.DrmScheme;
import com.akamai.amp.media.hls.httpdownloaders.HttpDownloader;
import com.akamai.amp.media.networking.IConnectionSwitchCallback;
import com.akamai.amp.media.networking.NetworkSwitchingBroadcastReceiver;
import com.akamai.amp.parser.feed.FeedParser;
import com.akamai.amp.parser.feed.MediaParser;
import com.akamai.amp.parser.utils.UtilsParser;
import com.akamai.amp.poster.Poster;
import com.akamai.amp.utils.AbortListener;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;
import com.akamai.amp.utils.autorecovery.StreamAutorecovery;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * The {@link VideoPlayerContainer} is the parent {@link android.view.ViewGroup} which contains the differently
 * implemented players
 * <p>
 * The list of developer related methods/properties is defined in this class, only contains
 * declarations with a single declaration per player engine, being an abstraction layer between the
 * player UI (e.g. {@link VideoPlayerView}) and the developer/integrator, instead of
 * having an extended amount of Java interfaces (one per decoding engine).
 * The engines are: Software, Hardware, Hardware Advanced, Native Basic and ExoPlayer based.
 */
public class VideoPlayerContainer extends FrameLayout implements AMPFeedLoader.AMPFeedLoaderListener, IErrorBeacon, IConnectionSwitchCallback, MediaController.MediaPlayerControl, IPlayerEventsListener, AbortListener
{
	public static final int MODE_NONE = 0;
	/**
	 * Use it to setup AMP player to use Software (FFMPG) decoding.
	 */
	public static final int MODE_SOFTWARE = 1;
	/**
	 * Use it to setup AMP  player to use Hardware decoding (ie. MediaCodec).
	 */
	public static final int MODE_HARDWARE = 2;
	/**
	 * Use it to setup AMP player to use Hardware Advanced decoding (ie. CustomMediaPlayer).
	 */
	public static final int MODE_HARDWARE_ADVANCED = 3;
	/**
	 * Use it to setup AMP player to use Native Basic, decoding (ie. Android Native MediaPlayer).
	 */
	public static final int MODE_NATIVE_BASIC = 4;
	/**
	 * Use it to setup AMP player to use ExoPlayer based implementation decoding.
	 */
	public static final int MODE_EXO = 5;
	/**
	 * Use it to setup AMP player to use automatic selection of the decoding type
	 */
	public static final int MODE_AUTOMATIC = 10;

	private static final String TAG = "VideoPlayerContainer";
	private int mCurrentMode = MODE_NONE;
	private VideoPlayerView mVideoPlayerView = null;
	private FeedParser mFeedParser = null;
	private boolean isRemoteConfigAvailable = false;
	private Poster poster = null;
	private String posterURL = "";
	private Listeners<VideoPlayerContainerCallback> mCallbacks = new Listeners<>();
	private boolean abort;
	private MediaResource mediaResource;
	protected LicenseManager mLicenseManager;
	private AMPConfigLoader ampConfigLoader;

	public VideoPlayerContainer(Context context)
	{
		super(context);
		init(context);
	}

	public VideoPlayerContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		// onFinishInflate runs only for containers inflated from XML, so a container created in
		// code does not log this banner.
		Log.i("AMP SDK", "Akamai AMP SDK Android v9.3.0 is starting, using Exo v2.11.4");
		Log.i("AMP SDK", "App name: " + Utils.getApplicationName(getContext()));
		Log.i("AMP SDK", "App version: " + Utils.getApplicationVersion(getContext()));
		Log.i("AMP SDK", "Device:");
		Log.i("AMP SDK", Utils.getDeviceInfo());
	}

	private void init(Context context)
	{
		abort = false;
		// The config and the pre-settings are process-wide singletons, and every new container
		// wipes them. Settings from setConfig, setRequestHeaders, setBufferDimensions and similar
		// calls must therefore be made after construction.
		Config.getConfig().clearConfig();
		AMPPreSettings.getPreSettingsInstance().flush();
		mLicenseManager = new LicenseManager(context, this);
	}

	/**
	 * Loads the configuration from the server specified using the full URL.
	 * The configuration should be in json format and this method will parse
	 * it and load the parameters so downloaded player app developers can use
	 * to setup the SDK internals
	 *
	 * @param configURL
	 */
	public void setConfig(String configURL)
	{
		isRemoteConfigAvailable = true;
		Config.getConfig().configURL = configURL;
	}

	/**
	 * Use it if the config json string is local/not remote (e.g. from a file)
	 * @param configJsonData
	 */
	public void setConfigData(String configJsonData)
	{
		Config.getConfig().isLocalJson = true;
		Config.getConfig().configJsonData = configJsonData;
	}

	/**
	 * Load config with the AMPConfig object.
	 * @param config
	 */
	public void setConfig(AMPConfig config)
	{
		config.assignConfigToPlayer();
		// isRemoteConfigAvailable is left as is, so a URL set earlier through setConfig(String) is
		// still loaded by setupPlayback.
		Config.getConfig().isRemoteConfig = false;
	}

	/**
	 * @return Returns the internal config object with all the configurable and non-configurable parameters
	 */
	public Config getConfig()
	{
		return Config.getConfig();
	}

	/**
	 * Aborts the current playback
	 *
	 * @param doAbort
	 */
	public void abortPlayback(boolean doAbort)
	{
		// The flag is kept even when no view exists yet. onMediaResourceReady queues the abort
		// once a view has been created.
		abort = doAbort;
		if (mVideoPlayerView != null)
			queueAbortRequest();
	}

	/**
	 * @return {@link VideoPlayerView} object, which represents the actual abstraction of the player
	 */
	public VideoPlayerView getVideoPlayer()
	{
		// Only logs the error. The result is still null before the view is created.
		if (mVideoPlayerView == null)
			LogManager.error(TAG, "The call to getVideoPlayer() should be done after VideoPlayerContainerCallback().onVideoPlayerCreated() has being fired, not before");
		return mVideoPlayerView;
	}

	/**
	 * @return true if the {@link VideoPlayerView} has been created
	 */
	public boolean isVideoPlayerViewAvailable()
	{
		return mVideoPlayerView != null;
	}

	/**
	 * @return {@link VideoPlayerView} object, is the same as getVideoPlayer(), added for backwards compatibility
	 */
	public VideoPlayerView getAudioPlayer()
	{
		return mVideoPlayerView;
	}

	/**
	 * Sets a default mode so that VideoPlayerViews will come with that video player type
	 *
	 * @param mode
	 */
	public void setDefaultMode(int mode)
	{
		if (mode == MODE_AUTOMATIC)
		{
			LogManager.error(TAG, "Avoid calling setDefaultMode() with MODE_AUTOMATIC, the SDK does that automatically for you");
		}
		// The mode is resolved now, not at playback time. When a default mode is set,
		// selectModeByResource no longer resolves it, so it carries over to every later resource.
		mCurrentMode = processMode(mode);
	}

	private void createVideoPlayerView()
	{
		// stop and detach the existing player to avoid having multiple instances of vp attached.
		resetVideoPlayerView();
		asignVideoPlayerViewBasedOnMode(mCurrentMode);
	}

	private void resetVideoPlayerView()
	{
		// The player is stopped before its view is detached. Nulling the field makes
		// isVideoPlayerViewAvailable() false.
		if (mVideoPlayerView != null) {
			mVideoPlayerView.stop();

			removeVideoViews();

			mVideoPlayerView = null;
		}
	}

	private int processMode(int mode)
	{
		// NONE is treated as AUTOMATIC. AUTOMATIC becomes MODE_EXO on Android 4.1 and above.
		// Explicit modes pass through unchanged.
		if (mode == MODE_NONE) {
			LogManager.error(TAG, "Incorrect mode selected (NONE), setting to AUTOMATIC");
			mode = MODE_AUTOMATIC;
		}
		if (mode == MODE_AUTOMATIC && isKindleFire() && isFireOsVersion4OrBelow())
		{
			if (isPmd())
			{
				mode = MODE_NATIVE_BASIC;
			}
			else
			{
				mode = MODE_HARDWARE_ADVANCED;
			}
		}
		else if (mode == MODE_AUTOMATIC && Utils.isAndroid41_orAbove())
			mode = MODE_EXO;
		if (mode == MODE_AUTOMATIC) {
			mode = checkSetOldModes(MODE_HARDWARE_ADVANCED);
		}
		return mode;
	}

	private int checkSetOldModes(int mode)
	{
		if (mode == MODE_HARDWARE_ADVANCED && !Utils.isAndroid40_orAbove())
		{
			if (mode == MODE_HARDWARE_ADVANCED || Runtime.getRuntime().availableProcessors() <= 1)
			{
				mode = MODE_HARDWARE;
			}
			else
				mode = MODE_SOFTWARE;
		}
		return mode;
	}

	private void asignVideoPlayerViewBasedOnMode(int mode)
	{
		setMode(mode);
		requestLayout();
		forceLayout();

		// Callbacks fire after the view has been added, so getVideoPlayer() returns it from inside
		// onVideoPlayerCreated.
		onVideoPlayerCreated();
	}

	private void setMode(int mode)
	{
		if (mode == MODE_EXO)
		{
			setExoBasedDecoding();
		}
		else if (mode == MODE_HARDWARE_ADVANCED)
		{
			setHardwareAdvancedDecoding();
		}
		else if (mode == MODE_NATIVE_BASIC)
		{
			setNativeBasic();
		}
		else if (mode == MODE_SOFTWARE)
		{
			// Software and Hardware fall back to Hardware Advanced on Android 6.0 and above.
			// mCurrentMode is updated so that getMode() reports the engine actually created.
			if(Utils.isAndroid6_orAbove() == true)
			{
				Log.e("VideoPlayerContainer","Software mode is not available for Android 6.0+");
				Log.d("VideoPlayerContainer","Switching to Hardware Advanced Mode");
				mCurrentMode = MODE_HARDWARE_ADVANCED;
				setHardwareAdvancedDecoding();
			}
			else
			setSoftwareDecoding();
		}
		else if (mode == MODE_HARDWARE)
		{
			if(Utils.isAndroid6_orAbove() == true)
			{
				Log.e("VideoPlayerContainer","Hardware mode is not available for Android 6.0+");
				Log.d("VideoPlayerContainer","Switching to Hardware Advanced Mode");
				mCurrentMode = MODE_HARDWARE_ADVANCED;
				setHardwareAdvancedDecoding();
			}
			else
			setHardwareDecoding();
		}
		else
		{
			throw new IllegalStateException("Invalid mode selected: " + mode + "\nCall VideoPlayerContainer.setDefaultMode() with the appropriate VideoPlayerContainer.MODE constant");
		}
	}

	public static boolean isKindleFire()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The comparison is exact and case-sensitive. The model must be "Kindle Fire" or start
		// with "KF".
		return (manufacturer.equals("Amazon") && (model.equals("Kindle Fire") || model.startsWith("KF")));
	}

	public boolean isPmd()
	{
		// Without a pending resource this is always false.
		if (mediaResource != null)
			return PMDFactoryLoader.canHandle(mediaResource);
		return false;
	}

	public boolean isFireOsVersion4OrBelow()
	{
		return false;
	}

	private void removeVideoViews()
	{
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof VideoPlayerView)
				removeViewAt(i);
		}
	}

	public int getMode()
	{
		return mCurrentMode;
	}

	@Override
	public void onErrorTriggered()
	{

	}

	@Override
	public boolean onPlayerExtendedEvent(int evtID, int param1, int param2)
	{
		return false;
	}

	private void setSoftwareDecoding()
	{
		mVideoPlayerView = new VideoPlayerViewSoftware(getContext(), mLicenseManager);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		addView((VideoPlayerViewSoftware) mVideoPlayerView, params); // setting player into the container
		Log.d(TAG, "Created player using Software based engine");
	}

	private void setHardwareDecoding()
	{
		mVideoPlayerView = new VideoPlayerViewHardware(getContext(), mLicenseManager);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		addView((VideoPlayerViewHardware) mVideoPlayerView, params); // setting player into the container
		Log.d(TAG, "Created player using Hardware based engine");
	}

	private void setNativeBasic()
	{
		mVideoPlayerView = new VideoPlayerViewNativeBasic(getContext(), mLicenseManager);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		addView((VideoPlayerViewNativeBasic) mVideoPlayerView, params); // setting player into the container
		Log.d(TAG, "Created player using Android Native based engine");
	}

	private void setHardwareAdvancedDecoding()
	{
		mVideoPlayerView = new VideoPlayerViewHardwareAdvanced(getContext(), mLicenseManager);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		addView((VideoPlayerViewHardwareAdvanced) mVideoPlayerView, params); // setting player into the container
		Log.d(TAG, "Created player using Hardware Advanced based engine");
	}

	protected Player.EventListener exoEventsListener;
	private void setExoBasedDecoding()
	{
		mCurrentMode = MODE_EXO;
		// The Exo view receives the listener held at creation time. setExoEventsListener therefore
		// has to be called before a resource is prepared to affect this player.
		mVideoPlayerView = new VideoPlayerViewExo(this, mLicenseManager, exoEventsListener);
		// Only the Exo engine gets this container as its error beacon.
		mVideoPlayerView.setErrorBeacon(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		addView(mVideoPlayerView, params); // setting player into the container
		Log.d(TAG, "Created player using Exo engine");
	}

	/**
	 * Loads request headers so players could use them to attach custom headers
	 * @param headers
	 */
	public void setRequestHeaders(HashMap<String,String> headers)
	{
		AMPPreSettings.getPreSettingsInstance().setHttpHeaders(headers);
	}

	/**
	 * Add user agent to the requests performed by Exo
	 * @param userAgent
	 */
	public void setUserAgent(String userAgent)
	{
		AMPPreSettings.getPreSettingsInstance().setUserAgent(userAgent);
	}

	/**
	 * Allows or disallows chunkless preparation of the stream in the player settings.
	 */
	public void allowChunklessPreparation(boolean allow)
	{
		AMPPreSettings.getPreSettingsInstance().setAllowChunklessPreparation(allow);
	}

	/**
	 * There're certain player settings which affect a certain piece of the product features, buffer dimensions is one of those.
	 * <p>
	 * Defines buffer dimensions like max size for instance (times are in mills).
	 * @param minBuffer minimum buffer duration in milliseconds to be present before the play is triggered
	 * @param maxBuffer maximum buffer duration in milliseconds to be present before stopping the filling of the buffer and triggering other actions
	 * @param bufferForPlayback minimum buffer duration in milliseconds to be kept before playback continues
	 * @param reBufferForPlayback minimum buffer duration in milliseconds to be kept after having rebuffered and before playback continues
	 * <p>
	 * e.g
	 * <p>
	 * To load 10 seconds and play back the video if there's 2.5 secs left to play<br>
	 *     setBufferDimensions(2500,10000, 2500, 2500)
	 * @return the created load control
	 */
	public DefaultLoadControl setBufferDimensions(int minBuffer, int maxBuffer, int bufferForPlayback, int reBufferForPlayback)
	{
		DefaultLoadControl.Builder b = new DefaultLoadControl.Builder();
		// ExoPlayer's builder rejects durations unless max >= min >= both playback thresholds >=
		// 0, and throws IllegalArgumentException otherwise.
		b.setBufferDurationsMs(minBuffer, maxBuffer, bufferForPlayback, reBufferForPlayback);
		DefaultLoadControl loadControl = b.createDefaultLoadControl();

		// Stored in the shared pre-settings. Each call replaces the previous load control, and
		// init() of any new container flushes it.
		AMPPreSettings.getPreSettingsInstance().setDefaultLoadControl(loadControl);

		return loadControl;
	}

	/**
	 * There're certain player settings which affect a certain piece of the product features, buffer dimensions is one of those.
	 * <p>
	 * Defines the buffer dimensions like max size for instance (times are in mills).
	 * @param minBuffer minimum buffer duration in milliseconds to be present before the play is triggered
	 * @param targetBuffer target buffer size in bytes
	 * @param maxBuffer maximum buffer duration in milliseconds to be present before stopping the filling of the buffer and triggering other actions
	 * @param bufferForPlayback minimum buffer duration in milliseconds to be kept before playback continues
	 * @param reBufferForPlayback minimum buffer duration in milliseconds to be kept after having rebuffered and before playback continues
	 * <p>
	 * e.g
	 * <p>
	 * To load 10 seconds and play back the video if there's 2.5 secs left to play<br>
	 *     setBufferDimensions(2500,10000000,10000, 2500, 2500)
	 * @return the created load control
	 */
	public DefaultLoadControl setBufferDimensions(int minBuffer, int targetBuffer, int maxBuffer, int bufferForPlayback, int reBufferForPlayback)
	{
		DefaultLoadControl.Builder b = new DefaultLoadControl.Builder();
		b.setBufferDurationsMs(minBuffer, maxBuffer, bufferForPlayback, reBufferForPlayback);
		b.setTargetBufferBytes(targetBuffer);
		DefaultLoadControl loadControl = b.createDefaultLoadControl();

		AMPPreSettings.getPreSettingsInstance().setDefaultLoadControl(loadControl);

		return loadControl;
	}

	public void setDefaultLoadControl(DefaultLoadControl defaultLoadControl)
	{
		AMPPreSettings.getPreSettingsInstance().setDefaultLoadControl(defaultLoadControl);
	}

	public DefaultLoadControl getDefaultLoadControl()
	{
		return AMPPreSettings.getPreSettingsInstance().getDefaultLoadControl();
	}

	/**
	 * Turn on low latency playback mode
	 *
	 * @param lowLatency
	 * @param initialBuffer in ms
	 * @param maxBuffer in ms
	 */
	public void turnOnLowLatency(boolean lowLatency, int initialBuffer, int maxBuffer)
	{
		AMPPreSettings.getPreSettingsInstance().turnOnLowLatency(lowLatency);

		AMPPreSettings.getPreSettingsInstance().getLowLatencySettings().setTargetLowLatencyBuffer(initialBuffer);
		AMPPreSettings.getPreSettingsInstance().getLowLatencySettings().setMaxLowLatencyBuffer(maxBuffer);

		// The rebuffer threshold is half the initial buffer, using integer division. For example,
		// the defaults 3000 and 10000 give setBufferDimensions(3000, 10000, 3000, 1500).
		setBufferDimensions(initialBuffer, maxBuffer, initialBuffer, initialBuffer / 2);
	}

	/**
	 * Used to intercept the exo events for a better management of the player states, receiving certain
	 * events allows us to act at the right time. For example, The developer could hook at the onPlayerStateChanged()
	 * for examining when the player changes state and when it's time to stop and show a buffering icon
	 * @param exoEventsListener
	 */
	public void setExoEventsListener(Player.EventListener exoEventsListener)
	{
		this.exoEventsListener = exoEventsListener;
	}

	/**
	 * Turn on low latency playback mode
	 *
	 * @param lowLatency
	 */
	public void turnOnLowLatency(boolean lowLatency)
	{
		// default values, they can be overwritten to adjust for network demands
		turnOnLowLatency(lowLatency, 3000, 10000);
	}

	@Override
	public boolean onPlayerEvent(int evtID)
	{
		// On playing, the poster is removed unless the content is audio-only, where it stays as
		// the picture. On destroy, the receiver is unregistered and this listener detached. Every
		// event is reported as handled.
		if (evtID == 3) // playing
		{
			checkRemovePoster();
		}
		else if (evtID == 23) // destroyed
		{
			unregisterNetworkSwitchReceiver();

			if (mVideoPlayerView != null)
				mVideoPlayerView.removeEventsListener(this);
		}
		return true;
	}

	private void checkRemovePoster()
	{
		if (!isVideoPlayerViewAvailable())
			return;
		if (!getVideoPlayer().isAudioOnly())
			removePoster();
	}

	/**
	 * This flag is static, so it is shared by every container in the process.
	 */
	public static boolean isAppInBackground = false;

	/**
	 * SDK will do the cleaning and releasing of all the assigned resources
	 * Although called by the SDK, this should be called by the developer if an AMP container type Activity
	 * is implemented manually.
	 */
	public void onDestroy()
	{
		isAppInBackground = false;
		if (streamAutorecovery != null)
			streamAutorecovery.stop();

		if (mVideoPlayerView == null)
			return;

		mVideoPlayerView.onDestroy();
	}

	/**
	 * Marks the app as being in background and pauses the player.
	 * Although called by the SDK, this should be called by the developer if an AMP container type Activity
	 * is implemented manually.
	 */
	public void onPause()
	{
		isAppInBackground = true;
		if (mVideoPlayerView != null)
			mVideoPlayerView.onPause();
	}

	/**
	 * Marks the app as being in foreground and resumes the player.
	 * Although called by the SDK, this should be called by the developer if an AMP container type Activity
	 * is implemented manually.
	 */
	public void onResume()
	{
		isAppInBackground = false;
		if (mVideoPlayerView != null)
			mVideoPlayerView.onResume();
	}

	@Override
	public void onConnect()
	{
		LogManager.log(TAG, "Internet: IConnectionSwitchCallback.onConnect()");
		// Cleared before recovery so that the flag reflects the restored connection.
		gotDisconnected = false;
		doAutoRecovery();
	}

	@Override
	public void onDisconnect()
	{
		LogManager.log(TAG, "Internet: IConnectionSwitchCallback.onDisconnect()");
		gotDisconnected = true;
	}

	public void doAutoRecovery()
	{
		if (mVideoPlayerView == null)
			return;
		// Only the Exo engine is recovered. A READY player is left alone, and any other state is
		// prepared again.
		if (mVideoPlayerView instanceof VideoPlayerViewExo)
		{
			int state = ((VideoPlayerViewExo) mVideoPlayerView).getPlaybackState();
			if (state == Player.STATE_READY) {
				Log.e(TAG, "ExoState: " + EventLogger.getStateString(state) + ", letting Exo continue");
			} else {
				Log.e(TAG, "ExoState: " + EventLogger.getStateString(state) + ", re-initializing Exo");
				((VideoPlayerViewExo) mVideoPlayerView).preparePlayback();
			}
		}
	}

	private StreamAutorecovery streamAutorecovery;

	/**
	 * Enables stream autorecovery, checking the given url at the given attempt rate.
	 */
	public void enableStreamAutoRecovery(String url, long attemptRate)
	{
		if (streamAutorecovery != null)
			streamAutorecovery.stop();
		streamAutorecovery = new StreamAutorecovery(this, url, attemptRate);
	}

	/**
	 * Automatically recovers the connection if lost. Amount of attempts and attempt rate (in seconds) have to be supplied
	 * so the mechanism can try to reset the playback in a number of times and within certain intervals.
	 *
	 * @param maxConnectionAttempts
	 * @param attemptsRateInSeconds
	 */
	public void enableAutoRecovery(int maxConnectionAttempts, int attemptsRateInSeconds)
	{
		LogManager.log(TAG, "Enabled internet autorecovery, maxConnectionAttempts: " + maxConnectionAttempts + ", attemptsRateInSeconds" + attemptsRateInSeconds);
		this.maxConnectionAttempts = maxConnectionAttempts;
		this.attemptsRateInSeconds = attemptsRateInSeconds;
		retryOnConnectionChangesOnly = false;
		registerNetworkSwitchReceiver();
	}

	private int maxConnectionAttempts;
	private int attemptsRateInSeconds;
	private boolean retryOnConnectionChangesOnly;
	private boolean gotDisconnected;
	private NetworkSwitchingBroadcastReceiver networkSwitchReceiver;
	private boolean isNetworkSwitchReceiverRegistered;

	/**
	 * Automatically recovers the connection if lost. When the connection comes back, the SDK
	 * re-prepares the Exo based playback unless it is already ready to play
	 */
	public void enableAutoRecovery()
	{
		LogManager.log(TAG, "Enabled internet autorecovery");
		retryOnConnectionChangesOnly = true;
		registerNetworkSwitchReceiver();
	}

	/**
	 * A {@link IConnectionSwitchCallback} callback can be given instead of using the default one of the AMP SDK (as the previous 2 methods). It is
	 * important take into account that the provided callback should take care of the streams recoveries on the {@link IConnectionSwitchCallback#onConnect()}
	 * by checking the playback types like below:
	 *
	 * <p>
	 * if (vpc.isVideoPlayerViewAvailable()
	 *     && vpc.getMode() == VideoPlayerContainer.MODE_EXO)
	 * 		vpc.getVideoPlayer().play();
	 *
	 *
	 * @param callback
	 */
	public void enableAutoRecovery(IConnectionSwitchCallback callback)
	{
		LogManager.log(TAG, "Enabled internet autorecovery with callback " + callback);
		registerNetworkSwitchReceiver(callback);
	}

	private IConnectionSwitchCallback connCallback;
	private void registerNetworkSwitchReceiver()
	{
		registerNetworkSwitchReceiver(this);
	}

	private void registerNetworkSwitchReceiver(IConnectionSwitchCallback callback)
	{
		// Each container keeps one receiver. Later calls only swap its callback instead of
		// registering a second receiver.
		connCallback = callback;
		if (networkSwitchReceiver == null)
		{
			networkSwitchReceiver = new NetworkSwitchingBroadcastReceiver(callback);
			isNetworkSwitchReceiverRegistered = registerNetworkSwitchReceiver(getContext(), networkSwitchReceiver);
		}
		else
			networkSwitchReceiver.setCallback(callback);
	}

	private boolean registerNetworkSwitchReceiver(Context cont, NetworkSwitchingBroadcastReceiver networkSwitchReceiver) {
		try {
			if (cont != null && networkSwitchReceiver != null)
			{
				IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				// The receiver is registered on the application context, which is why
				// unregistering also goes through getApplicationContext().
				cont.getApplicationContext().registerReceiver(networkSwitchReceiver, intentFilter);
				return true;
			}
			return false;
		}
		catch (ReceiverCallNotAllowedException e) {
			// The registered flag then stays false, so unregister skips the system call.
			return false;
		}
	}

	public void unregisterNetworkSwitchReceiver()
	{
		try {
			Context cont = getContext().getApplicationContext();
			if (isNetworkSwitchReceiverRegistered && networkSwitchReceiver != null && cont != null)
			{
				cont.unregisterReceiver(networkSwitchReceiver);
				isNetworkSwitchReceiverRegistered = false;
			}
		}
		catch (IllegalArgumentException e)
		{
			LogManager.error(TAG, "unregisterNetworkSwitchReceiver() " + e);
		}
		finally
		{
			// The receiver is dropped even when it was never registered or unregistering failed,
			// so the next enable call creates and registers a new one.
			networkSwitchReceiver = null;
		}

	}

	public void enableAutoRecoveryIfPreviouslyRegistered()
	{
		enableAutoRecoveryIfPreviouslyRegistered(connCallback);
	}

	public void enableAutoRecoveryIfPreviouslyRegistered(IConnectionSwitchCallback connCallback)
	{
		// Re-registers only for the same callback instance that was last registered. A null or
		// different callback does nothing. connCallback survives unregistering, so recovery can be
		// re-enabled after a destroy event.
		if (this.connCallback != null && this.connCallback == connCallback)
			enableAutoRecovery(connCallback);
	}

	/**
	 * Used to track significant events of the VideoPlayerContainer. Possible callbacks are defined in {@link VideoPlayerContainerCallback}
	 *
	 *
	 * @param callback VideoPlayerContainerCallback implementation object
	 */
	public void addVideoPlayerContainerCallback(VideoPlayerContainerCallback callback)
	{
		if (callback == null)
		{
			LogManager.error(TAG, "VideoPlayerContainerCallback Error: callback cannot be null");
			return;
		}

		// Null and duplicate callbacks are rejected, so each callback is notified once per event.
		if (mCallbacks.contains(callback))
		{
			LogManager.error(TAG, "VideoPlayerContainerCallback Error: callback was already added " + callback);
			return;
		}

		mCallbacks.add(callback);
		LogManager.log(TAG, "VideoPlayerContainerCallback added: " + callback);
	}

	public void removeVideoPlayerContainerCallback(VideoPlayerContainerCallback callback)
	{
		mCallbacks.remove(callback);
	}

	private void selectModeByResource(MediaResource res)
	{
		if (res == null)
		{
			Log.e(TAG, "selectModeByResource() MediaResource was null");
			return;
		}
		if (mCurrentMode == MODE_NONE)
			mCurrentMode = processMode(MODE_AUTOMATIC);
		createVideoPlayerView();
	}

	public void setFeedURL(String url)
	{
		// The parsed resource arrives through feedLoaded.
		new AMPFeedLoader(this).execute(url);
	}

	/**
	 * Retrieves the media definition (title, poster, source etc) from the AMP config and loads it,
	 * 	preparing the content for playback.
	 */
	public void setMediaFromConfig()
	{
		ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener()
		{
			@Override
			public void configLoaded()
			{
				setMedia(Config.getConfig().media);
			}
		});

		// A remote URL wins over local JSON. Without either, the media already held in the config
		// is used directly.
		if (isRemoteConfigAvailable)
			ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
		else if (Config.getConfig().isLocalJson)
			ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);
		else
		{
			ampConfigLoader = null;
			setMedia(Config.getConfig().media);
		}
	}
	/**
	 * Retrieves the feed definition from the AMP config and loads it
	 */
	public void setFeedDataFromConfig()
	{
		ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener()
		{
			@Override
			public void configLoaded()
			{
				setFeedData(Config.getConfig().feedData);
			}
		});

		if (isRemoteConfigAvailable)
			ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
		else if (Config.getConfig().isLocalJson)
			ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);
		else
		{
			ampConfigLoader = null;
			setFeedData(Config.getConfig().feedData);
		}
	}
	/**
	 * Retrieves the URL pointing to the feed from the AMP config and loads it
	 */
	public void setFeedURLFromConfig()
	{
		ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener()
		{
			@Override
			public void configLoaded()
			{
				setFeedURL(Config.getConfig().feedURL);
			}
		});

		if (isRemoteConfigAvailable)
			ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
		else if (Config.getConfig().isLocalJson)
			ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);
		else
		{
			ampConfigLoader = null;
			setFeedURL(Config.getConfig().feedURL);
		}
	}

	public void setFeedData(String json)
	{
		mediaResource = new MediaResource();
		mFeedParser = new FeedParser();
		mFeedParser.loadFeedFromString(json, mediaResource);
		// Nothing is prepared, and no error is raised here, when the feed yields no URL.
		if(mediaResource.getUrl() != null)
			prepareResource(mediaResource.getUrl());
	}

	public void setMedia(Media media)
	{
		mediaResource = new MediaResource();
		initMediaResourceWithMedia(media);

		// Errors for missing media or sources have already been reported by
		// initMediaResourceWithMedia. A null URL just stops here.
		if (mediaResource.getUrl() != null)
			prepareResource(mediaResource.getUrl());
	}

	/**
	 * Generates a media object from the string data provided and configures and loads it
	 * for playback. The data is expected to hold the media definition under a "media" object.
	 * <p>
	 * @param mediaData Data representing the media information
	 */
	public void setMediaData(String mediaData)
	{
		mediaResource = new MediaResource();
		JSONObject json = UtilsParser.getObjectFromString(mediaData);
		// The data must hold the media definition under a top-level "media" object.
		json = (JSONObject) UtilsParser.getObj("media", json);
		Media media = MediaParser.buildMedia(json);
		initMediaResourceWithMedia(media);

		if (mediaResource.getUrl() != null)
			prepareResource(mediaResource.getUrl());
	}

	private void initMediaResourceWithMedia(Media media) {
		if (media != null)
		{
			// The media is also stored in the global config, where setMediaFromConfig reads it.
			Config.getConfig().media = media;
			mediaResource.setTitle(media.getTitle());
			mediaResource.setPoster(media.getPoster());
			mediaResource.setDuration(media.getDuration());
			mediaResource.setDRMKeys(media.getDrmKeys());
			// The scheme of the first DRM key is selected. getDrmKeys() must not return null.
			if(media.getDrmKeys().size() != 0)
				mediaResource.setSelectedScheme(media.getDrmKeys().get(0).getDRMScheme());
			if (media.getMetadata() != null)
				setMetadata(media);
			else
				Log.w(TAG, "Metadata provided is null");

			if (media.getSource() != null)
			{
				setSourcesFromMedia(media);
			}
			else
			{
				Log.w(TAG, "No sources provided");
				onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
			}
		}
		else
		{
			Log.e(TAG, "Media provided is null");
			onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
		}
	}

	private void setMetadata(Media media) {
		try {
			JSONObject meta = new JSONObject(media.getMetadata());
			mediaResource.setMetadata(meta);
		} catch (JSONException e)	{
			// Invalid metadata JSON is only printed, and the resource keeps no metadata.
			e.printStackTrace();
		}
	}

	private void setSourcesFromMedia(Media media) throws NullPointerException 
	{
		String candidate = null;
		// The HLS source always wins over MP4, whatever the list order. Among several of one type,
		// the last one seen is kept. For example, [mp4 A, hls B, mp4 C] gives B, and [mp4 A, mp4
		// C] gives C. A source with a null type throws NullPointerException.
		for (Source s: media.getSource())
		{
			if (s.getType().equals("application/x-mpegURL"))
				mediaResource.setUrl(s.getSrc());

			else if (s.getType().equals("video/mp4"))
				candidate = s.getSrc();
		}
		if (mediaResource.getUrl() == null && candidate != null)
		{														
			mediaResource.setUrl(candidate);
		}
		else if (mediaResource.getUrl() == null)
		{
			Log.e(TAG, "There are no valid sources to load");
			onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
		}
	}

	@Override
	public void feedLoaded(MediaResource mediaResource)
	{
		if (mediaResource == null)
		{
			// A null feed clears the pending resource without notifying the callbacks.
			this.mediaResource = null;
			return;
		}

		this.mediaResource = mediaResource;

		if(this.mediaResource.getUrl() != null)
			prepareResource(this.mediaResource.getUrl());
	}

	/**
	 * Loads a URL resource for playback. This method is used when automatic mode selection is needed
	 *
	 * @param resourceUrl Mainly used with the AUTOMATIC mode selection
	 */
	public void prepareResource(String resourceUrl)
	{
		resetVideoPlayerView();
		// A resource already pending, for example from setMedia, is kept, and resourceUrl is then
		// ignored. Only this overload resets the current player view first.
		if(mediaResource == null)
			mediaResource = new MediaResource(resourceUrl, null);
		setupPlayback(null);

	}

	/**
	 * Loads the DRM protected URL resource with AUTOMATIC mode selection
	 *
	 * @param resourceUrl Mainly used with the AUTOMATIC mode selection
	 * @param scheme DRM scheme of the content
	 * @param licenseUrl URL that allows decrypting the DRM content with the license
	 */
	public void prepareResource(String resourceUrl, DrmScheme scheme, String licenseUrl)
	{
		if (mediaResource == null)
			mediaResource = new MediaResource(resourceUrl, null);

		// The key and scheme are attached to whatever resource is pending, not only to one built
		// from resourceUrl.
		mediaResource.setDRMKey(new DRMKey(licenseUrl, scheme));
		mediaResource.setSelectedScheme(scheme);
		setupPlayback(null);
	}
	/**
	 * Loads the DRM protected URL as well as the extension of that resource with AUTOMATIC mode selection
	 *
	 * @param resourceUrl Mainly used with the AUTOMATIC mode selection
	 * @param extension Extension of the DRM protected resource, it should not have the initial dot (e.g. mp4)
	 * @param scheme DRM scheme of the content
	 * @param licenseUrl URL that allows decrypting the DRM content with the license
	 */
	public void prepareResource(String resourceUrl, String extension, DrmScheme scheme, String licenseUrl)
	{
		if(mediaResource == null)
		{
			mediaResource = new MediaResource(resourceUrl, null);
			// The extension is applied only when a new resource is built here. A pending resource
			// keeps its own extension.
			mediaResource.setExtension(extension);
		}
		mediaResource.setDRMKey(new DRMKey(licenseUrl, scheme));
		mediaResource.setSelectedScheme(scheme);

		setupPlayback(null);
	}

	public void setupPlayback(final String MIMEType)
	{
		ampConfigLoader = new AMPConfigLoader(new AMPConfigLoader.ConfigLoaderListener()
		{
			@Override
			public void configLoaded()
			{
				startMediaFactory(MIMEType);
			}
		});

		// The config is fetched only while configLoaded is false, so only the first setup waits
		// for a load. A remote URL wins over local JSON. With neither, the factory starts
		// synchronously on this call.
		if (isRemoteConfigAvailable && !Config.getConfig().configLoaded)
			ampConfigLoader.loadConfig(Config.getConfig().configURL, true);
		else if (Config.getConfig().isLocalJson && !Config.getConfig().configLoaded)
			ampConfigLoader.loadConfig(Config.getConfig().configJsonData, false);
		else
		{
			ampConfigLoader = null;
			startMediaFactory(MIMEType);
		}
	}

	private void startMediaFactory(String MIMEType)
	{
		try
		{
			onMediaResourceReady(mediaResource);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
			onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, e);
		}
		finally
		{
			// report any download failure recorded while preparing the resource
			Exception latest = HttpDownloader.fetchLatestExceptionAndNullify();
			if (latest != null)
				onResourceError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, latest);
		}
	}

	private void onMediaResourceReady(MediaResource mediaResource)
	{
		this.mediaResource = mediaResource;
		setupJSOBjectsInEvaluator();
		// The player view is created and onVideoPlayerCreated fires before onResourceReady. A
		// pending abort can only be queued here because sendAbortRequest needs the view to exist.
		selectModeByResource(this.mediaResource);
		if (abort)
			queueAbortRequest();

		// Callbacks see the resource before the poster is added. addPoster dereferences
		// this.mediaResource, so it must stay ahead of the reset below.
		onResourceReady(this.mediaResource);
		addPoster();

		if (mVideoPlayerView != null)
			mVideoPlayerView.addEventsListener(this);

		// The pending resource is cleared only after the poster step, which still reads it.
		// Because it is null again, the next prepareResource call builds a fresh MediaResource
		// from its URL, and loadPoster loads immediately instead of storing the URL.
		this.mediaResource = null;
	}

	private void queueAbortRequest() {
		mVideoPlayerView.sendAbortRequest(abort, this);
	}

	private void setupJSOBjectsInEvaluator()
	{
		if (Config.getConfig().configLoaded)
		{
			// The JS objects are created only after a config has been loaded.
			Config.getConfig().jsEvaluator.createMediaJS(mediaResource);
			Config.getConfig().jsEvaluator.createAppJS(getContext());
		}
	}

	/**
	 * Loads a URL resource for playback. This method is used when automatic mode selection is needed
	 *
	 * @param resourceUrl Mainly used with the AUTOMATIC mode selection
	 * @param MIMEType MIME type of the resource
	 */
	public void prepareResource(String resourceUrl, String MIMEType)
	{
		if (mediaResource == null)
			mediaResource = new MediaResource(resourceUrl, null);
		setupPlayback(MIMEType);
	}
	/**
	 * Loads a URL resource with the given extension for playback. This method is used when automatic mode selection is needed
	 *
	 * @param resourceUrl Mainly used with the AUTOMATIC mode selection
	 * @param extension Extension of the protected content
	 */
	public void prepareResourceWithExtension(String resourceUrl, String extension)
	{
		if(mediaResource == null)
		{
			mediaResource = new MediaResource(resourceUrl, null);
			mediaResource.setExtension(extension);
		}
		setupPlayback(null);
	}

	private void onResourceError(ErrorType errorType)
	{
		onResourceError(errorType, null);
	}

	protected void onResourceError(ErrorType errorType, Exception e)
	{
		for (VideoPlayerContainerCallback mCallback : mCallbacks)
		{
			// Null entries are skipped, so one missing listener does not stop the others from
			// being notified.
			if (mCallback == null) continue;
			mCallback.onResourceError(errorType, e);
		}
	}

	/**
	 * Notifies the callbacks that the media resource is ready
	 *
	 * @param resource MediaResource resource object
	 */
	private void onResourceReady(MediaResource resource)
	{
		for (VideoPlayerContainerCallback mCallback : mCallbacks)
		{
			if (mCallback == null) continue;
			mCallback.onResourceReady(resource);
		}
	}

	/**
	 * Used to get notified that the VideoPlayerView has been created to be availale for use
	 */
	public interface VideoPlayerContainerCallback
	{
		/**
		 * Fired when the media resource is ready to be consumed from the url/feed/config. The parse is
		 * completed and duration, title, url and other metadata is available. At this point some players
		 * have an icon shown and the user has to interact with it before starting playback<br>
		 *
		 * @param resource
		 */
		void onResourceReady(MediaResource resource);

		/**
		 * Fired when something goes wrong in the redirection/playback/file(not found)/pre-processing stage
		 *
		 * @param errorType error type found when trying to figure the source out, could be an health error, a
		 *                  redirection error, a resource error
		 */
		void onResourceError(ErrorType errorType, Exception e);

		/**
		 * Indicates that the {@link VideoPlayerView} is ready to be referenced and accessed as well
		 * as the player methods.
		 */
		void onVideoPlayerCreated();
	}

	@Override
	public void onPlaybackBackNormal()
	{
		// A return to normal playback restores the full number of connection attempts.
		if (attemptsRemaining != maxConnectionAttempts)
			attemptsRemaining = maxConnectionAttempts;
	}

	/**
	 * Field initializers run in declaration order, so this copies maxConnectionAttempts while it
	 * is still 0. attemptsRemaining stays 0 until onPlaybackBackNormal runs after
	 * enableAutoRecovery(int, int).
	 */
	private int attemptsRemaining = maxConnectionAttempts;

	private void onVideoPlayerCreated()
	{
		for (VideoPlayerContainerCallback mCallback : mCallbacks)
		{
			if (mCallback == null) continue;
			mCallback.onVideoPlayerCreated();
		}
	}

	@Override
	public void start()
	{
		if (mVideoPlayerView != null)
			mVideoPlayerView.resume();

	}

	@Override
	public void pause()
	{
		if (mVideoPlayerView != null)
			mVideoPlayerView.pause();
	}

	@Override
	public int getDuration()
	{
		// Stream duration is in seconds, while MediaController expects milliseconds. For example,
		// 90 becomes 90000.
		if (mVideoPlayerView != null)
			return mVideoPlayerView.getStreamDuration()*1000;
		else
			return 0;
	}

	@Override
	public int getCurrentPosition()
	{
		// The long millisecond position is narrowed to int for the MediaController contract.
		if (mVideoPlayerView != null)
			return (int) mVideoPlayerView.getCurrentStreamPositionMS();
		return 0;
	}

	@Override
	public void seekTo(int pos)
	{
		if (mVideoPlayerView != null)
			mVideoPlayerView.seek(pos/1000);
	}

	@Override
	public boolean isPlaying()
	{
		if (mVideoPlayerView != null)
			return mVideoPlayerView.isPlaying();
		return false;
	}

	@Override
	public int getBufferPercentage()
	{
		if (mVideoPlayerView != null)
			return mVideoPlayerView.getBufferingPercentage();
		return 0;
	}

	@Override
	public boolean canPause()
	{
		// These report true for every engine, whatever the content.
		return true;
	}

	@Override
	public boolean canSeekBackward()
	{
		return true;
	}

	@Override
	public boolean canSeekForward()
	{
		return true;
	}

	@Override
	public int getAudioSessionId()
	{
		return 0;
	}

	@Override public void abortActionCompleted()
	{
		// The flag is cleared before the reset so that later resources are not aborted too.
		abort = false;
		resetVideoPlayerView();
	}

	/**
	 * This URL is static and shared across containers, so loadLatestPoster can show a poster set
	 * by another instance.
	 */
	private static String latestPoster = null;
	public void loadPoster(String url)
	{
		// Without a pending resource the poster loads at once. Otherwise it is stored and shown by
		// addPoster when the resource becomes ready.
		if (mediaResource == null)
			doPosterLoad(url);
		else
			mediaResource.setPoster(url);
	}

	private void addPoster()
	{
		String url = mediaResource.getPoster();
		if (url != null)
			doPosterLoad(url);
	}

	public Poster getPoster()
	{
		return poster;
	}

	private void doPosterLoad(String url)
	{
		latestPoster = url;
		removePoster();
		poster = new Poster(getContext());
		addView(poster);
		poster.loadPoster(url);
	}

	public void removePoster()
	{
		// The poster is removed only while it is still a child of this container. Otherwise the
		// reference is kept.
		if (poster != null && poster.getParent() == this)
		{
			removeView(poster);
			poster = null;
		}
	}

	public void loadLatestPoster()
	{
		if (latestPoster == null)
			return;
		doPosterLoad(latestPoster);
	}
}
