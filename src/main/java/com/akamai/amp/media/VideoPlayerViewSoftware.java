/*
 * A software-decoding player view that hands nearly every playback, bitrate, status and statistics
 * call to one PlayerRenderer. That renderer is created in initialize and also installed as the
 * view's GL renderer. play and playAudio store the resource and go through playContent, which
 * checks shouldAllowPlayback. Under mLock, playContent then either queues the request while the
 * renderer is still loading or starts it at once; stop uses the same lock and the same loading
 * check. Options the renderer does not offer are left as empty methods, fixed return values or
 * error logs.
 */
package com.akamai.amp.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoPlayerViewSoftware extends VideoPlayerView {

	 /**
	  * Assigned only in initialize; every delegating method below dereferences it, so none of them
	  * may run before initialize has completed.
	  */
	 private PlayerRenderer mPlayerRenderer;
	 private final static String TAG = VideoPlayerViewSoftware.class.getSimpleName();

	 /**
	  * Serializes playContent and stop, so the isLoading check and the start, stop or defer
	  * decision that follows it happen together and are not interleaved with the other.
	  */
	 private Object mLock  = new Object();
	 
	public VideoPlayerViewSoftware(Context context, LicenseManager licenses) {
		super(context, licenses);
	}

	@Override
	protected void initialize(Context context)
	{
		super.initialize(context);
		// Requests a 5-bit red, 6-bit green, 5-bit blue surface with no alpha, depth or stencil
		// bits, which matches the RGB_565 bitmaps that captureFrame builds.
		this.setEGLConfigChooser(5, 6, 5, 0, 0, 0);
		this.setDebugFlags(0);
		mPlayerRenderer = new PlayerRenderer( context );
		this.setRenderer(mPlayerRenderer);

		MuteHelper.setCurrentMuteState(this);

	}

	@Override
	public void play(MediaResource url, int startposition){
		super.play(url, startposition);
		// Must be stored before playUrlInternal, because playContent reads the URL from
		// mMediaResource rather than from the argument.
		mMediaResource = url;
		playUrlInternal(false, startposition);
	}

	 @Override
	public void playAudio(MediaResource url, int startposition){
		super.playAudio(url, startposition);
		mMediaResource = url;
		playUrlInternal(true, startposition);
	}

	@Override
	public void stop(){
		synchronized (mLock)
		{
			// While the renderer is still loading, the stop is handed to delayedStop instead of
			// being applied immediately.
			if (mPlayerRenderer.isLoading()){
				Log.d("Android SDK SW", "Media is loading: delaying stop");
				mPlayerRenderer.delayedStop();
			}else{
				mPlayerRenderer.stop();
			}

			// Debug data is posted after the stop or the deferral has been issued, and still under
			// the lock.
			if (mDebuggingActive){
				postDebugData();
			}
		}
	}

	@Override
	public void pause()
	{
		mPlayerRenderer.pause();
	}

	@Override
	public void resume()
	{
		mPlayerRenderer.resume();
	}

	/**
	 * The millisecond overload only logs an error; seeking works only through seek(int seconds).
	 */
	@Override
	public void seek(long milis){
		LogManager.error(TAG, "option not available for this player mode");
	}

	 @Override
	public void seek(int seconds){
		Log.d("playUrl", "seek:  " + seconds);

		// A live target deeper than the DVR window is dropped silently. Otherwise it is negated,
		// so seek(30) with a 120-second DVR passes -30 to seekInternal.
		if(isLive()) {
			if (seconds > getDVRLength()){
				return;
			}

			// live seeks are expressed as an offset back from the live edge
			seconds = -(seconds);
		}else{
			// For on-demand content the seek is refused if the target is past the duration or the
			// playhead already is. With a 600-second stream, seek(700) logs and returns.
			int duration = getStreamDuration();
			int position = getCurrentStreamPosition();
			if (seconds > duration || position > duration){
				Log.d("playUrl", "Seeking error ("+seconds+"): Duration: " + duration + ", position: "+position);
				return;
			}
		}
		mPlayerRenderer.seekInternal(seconds, 0);
	}

	@Override
	public void seekToLive()
	{
		Log.d("playUrl", "seek to live!!!");
		mPlayerRenderer.seekToLive();
	}

	@Override
	public void switchBitrateUp() throws Exception
	{
		mPlayerRenderer.switchBitrateUp();
		// The same event code is fired after an up switch and after a down switch.
		mPlayerRenderer.fireEvent( 7 );
	}

	@Override
	public void switchBitrateDown() throws Exception
	{
		mPlayerRenderer.switchBitrateDown();
		mPlayerRenderer.fireEvent( 7 );
	}

	@Override
	public void setMaxBitrate(int max){
		mPlayerRenderer.setMaxBitrate( max );
	}

	@Override
	public void setBitrateToPlay(int bitrate) throws Exception
	{
		mPlayerRenderer.setBitrateToPlay( bitrate );
	}

	@Override
	public int getBitratesCount(){
		return mPlayerRenderer.getBitratesCount();
	}

	@Override
	public int getBitrateByIndex(int idx)
	{
		return mPlayerRenderer.getBitrateByIndex( idx );
	}

	@Override
	public int getIndexByBitrate(int bitrate){
		return mPlayerRenderer.getIndexByBitrate( bitrate );
	}

	@Override
	public boolean isPlaying(){
		return mPlayerRenderer.isPlaying();
	}

	@Override
	public boolean isPaused()
	{
		return mPlayerRenderer.isPaused();
	}

	@Override
	public boolean isError()
	{
		return mPlayerRenderer.isError();
	}

	@Override
	public boolean isFinished()
	{
		return mPlayerRenderer.isFinished();
	}

	@Override
	public boolean isSeeking()
	{
		return mPlayerRenderer.isSeeking();
	}

	@Override
	public boolean isAudioOnly()
	{
		return mPlayerRenderer.isAudioOnly();
	}

	@Override
	public boolean isFullScreen()
	{
		return mPlayerRenderer.isFullScreen();
	}

	@Override
	public boolean isLive()
	{
		return mPlayerRenderer.isLive();
	}

	@Override
	public int getCurrentStreamPosition()
	{
		// The renderer's position is truncated to whole seconds here. The millisecond variant
		// multiplies before truncating, so 12.3456 gives 12345.
		return (int) mPlayerRenderer.getTimePosition();
	}

	@Override
	public long getCurrentStreamPositionMS(){
		return (long) (mPlayerRenderer.getTimePosition() * 1000);
	}
	
	@Override
	public Date getCurrentStreamPositionAsDate()
	{
		return mPlayerRenderer.getTimePositionAsDate();
	}
	
	@Override
	public int getPositionInDVR()
	{
		// Subtracts how far the position date lags behind now from the DVR length, then truncates
		// to a multiple of ten. With a DVR of 3600 and a lag of 125 seconds: 3475 / 10 = 347,
		// giving 3470.
		if (isLive())
		{
			Date positionDate = getCurrentStreamPositionAsDate();

			// we can't calculate the position in DVR without the
			// current stream position
			if (positionDate == null)
				return 0;

			Date now = new Date();
			long diffInSeconds = (now.getTime() - positionDate.getTime()) /1000;

			long refPosition = 0;
			long dvrDuration = getDVRLength();
			refPosition = (int)((dvrDuration - diffInSeconds) / 10);
			return (int)refPosition * 10;
		}
		else
		{
			return 0;
		}
	}
	
	@Override
	public long getDVRLength()
	{
		return (long) mPlayerRenderer.getDVRLength();
	}

	@Override
	public void setAdjustTimestamps(boolean shouldAdjust){
		mPlayerRenderer.setAdjustTimestamps(shouldAdjust);
	}

	@Override
	public void setDisableDynamicAudioFeature(boolean disableDynamicAudioFeature){
		mPlayerRenderer.setDisableDynamicAudioFeature(disableDynamicAudioFeature);
	}

	@Override
	public void setDropWrongTimestampPacketsMode(int mode)	{
		mPlayerRenderer.setDropWrongTimestampPacketsMode(mode);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mPlayerRenderer.onDestroy();
	}
	
	@Override
	public String getStreamsInfo()
	{
		return mPlayerRenderer.getStreamsInfo();
	}
	
	@Override
	public int getVideoWidth()
	{
		return mPlayerRenderer.getVideoWidth();
	}

	@Override
	public int getVideoHeight()
	{
		return mPlayerRenderer.getVideoHeight();
	}
	
	@Override
	public int getStreamDuration()
	{
		return (int) mPlayerRenderer.getDuration();
	}
	
	@Override
	public long getCurrentBitrate()
	{
		return mPlayerRenderer.getCurrentBitrate();
	}

	@Override
	public void setFullScreenMode( int fullscreenmode ){
		// Mode 1 leaves full screen; every other value enters it.
		if ( fullscreenmode == 1 )
			setFullScreen( false );
		else
			setFullScreen( true );
	}
	
	@Override
	public void setFullScreen( boolean fullscreen )
	{
		// toggleFullscreen is called only when the requested state differs from isFullScreen();
		// when they already match, nothing changes.
		if (fullscreen == !isFullScreen())
			mPlayerRenderer.toggleFullscreen();
		else if ( (!fullscreen) == isFullScreen())
			mPlayerRenderer.toggleFullscreen();
	}

	@Override
	public int getBufferingPercentage() {
		return (int) mPlayerRenderer.getBufferingPercentage();
	}

	@Override
	public void setRebufferingMode(int rebufferingMode){
		mPlayerRenderer.setRebufferingMode( rebufferingMode );
	}

	@Override
	public void setRebufferingSize( int seconds ){
		mPlayerRenderer.setRebufferingSize( seconds );
	}

	@Override 
	public void addEventsListener(IPlayerEventsListener listener){
		// Null listeners are logged and not registered; removeEventsListener passes its argument
		// through without this check.
		if (listener != null){
			mPlayerRenderer.addEventsListener(listener);
		}
		else{
			Log.e("VideoPlayerViewSoftware",  "IPlayerEventsListener Error: Listener cannot be null");
		}
	}

	@Override 
	public void removeEventsListener(IPlayerEventsListener listener){
		mPlayerRenderer.removeEventsListener(listener);
	}

	@Override
	public int getBitratesSwitchesUp() {
		return mPlayerRenderer.getBitratesSwitchesUp();
	}

	@Override
	public int getBitratesSwitchesDown() {
		return mPlayerRenderer.getBitratesSwitchesDown();
	}

	@Override
	public int getRebuffers(){
		return mPlayerRenderer.getRebuffers();
	}

	@Override
	public double getRebufferingTime() {
		return mPlayerRenderer.getRebufferingTime();
	}

	@Override
	public float getFPS() {
		return mPlayerRenderer.getFPS();
	}
	
	@Override
	public float getAvgFPS(){
		return mPlayerRenderer.getAvgFPS();
	}

	@Override
	public float getEncodedFPS() {
		return (float) mPlayerRenderer.getEncodedFPS();
	}
	
	@Override
	public int getLastMeasuredBandwidth() {
		return mPlayerRenderer.getLastMeasuredBandwidth();
	}
	
	@Override
	public void setDropFrames(boolean drop) {
		mPlayerRenderer.setDropFrames(drop);
	}
	
	@Override
	public void setVideoQuality(int quality) 
	{
		mPlayerRenderer.setVideoQuality(quality);
	}
	
	@Override
	public void setAvoidAudioOnlyStreams(boolean shouldAvoid) {
		mPlayerRenderer.setAvoidAudioOnlyStreams( shouldAvoid );
	}

	 /**
	  * From here through fromUTC, these options have no effect in this mode, and the queries
	  * return null or 0 instead of asking the renderer.
	  */
	 @Override
	public void setHardwareSeekingProtection(boolean enabled) {}

	 @Override
	public void setForceFormatChange(boolean enabled) {}
	
	@Override
	public void setUseBufferingWhenStarting(boolean shouldEnableBufferingWhenStarting) {
		mPlayerRenderer.setUseBufferingWhenStarting( shouldEnableBufferingWhenStarting );
	}

	@Override
	public void setHLSStartingAlgorithm(int hlsStartingAlgorithm)
	{
		mPlayerRenderer.setHLSStartingAlgorithm(hlsStartingAlgorithm);
	}

	@Override
	public void setUseMultiThread(boolean enabled) {
		mPlayerRenderer.setUseMultiThread(enabled);
	}
	
	@Override
	public void setManualSwitching(boolean enabled) {
		mPlayerRenderer.setManualSwithing(enabled);
	}

	@Override
	public void switchAudioTrack(int streamId) {}

	@Override
	public void setStartingBitrateIndex(int bitrateIndex) {}

	@Override
	public TrackGroupArray getAvailableAudioTracks() { return null; }

	@Override
	public int getCurrentAudioTrackIndex() { return 0; }

	@Override
	public long getCurrentPositionPeriodInMillis() { return 0; }

	@Override
	public long getLastPTS() { return 0; }

	@Override
	public long toUTC(int playbackTime) {
		return 0;
	}

	@Override
	public long fromUTC(int UTCTime) {
		return 0;
	}

	@Override
	public long getBytesLoaded() {
		return mPlayerRenderer.getBytesLoaded();
	}
	
	@Override
	public String about()
	{
		return "This software uses source code of FFmpeg licensed under the LGPLv3 and its source code can be downloaded from the following url: ";
	}

	@Override
	public String getVersionDescription()
	{
		return "Java Lib Version: 9.3.0 - Native Library Version: " + mPlayerRenderer.getNativeComponentVersion(); 
	}
	
	@Override
	public void setDefaultAudioConfig(int defaultSampleRate, int defaultChannels) {
		mPlayerRenderer.setDefaultAudioConfig(defaultSampleRate, defaultChannels);
	}
	
	/**
	 * Reads the frame size from the renderer and returns null while either dimension is not
	 * positive. It then lets the renderer fill a direct buffer and copies that into an RGB_565
	 * bitmap. A 640x360 frame needs a 460800-byte buffer.
	 */
	public Bitmap captureFrame( int width, int height )
	{
		int vw = mPlayerRenderer.getVideoWidth();
		int vh = mPlayerRenderer.getVideoHeight();

		if ( vw <= 0 ||  vh <= 0)
			return null;

		Bitmap bmp = Bitmap.createBitmap(vw, vh, Bitmap.Config.RGB_565);

		// RGB_565 frame: two bytes per pixel
		ShortBuffer buffer = ByteBuffer.allocateDirect(vw * vh * 2).asShortBuffer();

		if ( bmp == null || buffer == null)
			return null;

		mPlayerRenderer.captureFrame(buffer, vw, vh);

		bmp.copyPixelsFromBuffer(buffer);

		// The captured frame is scaled to the caller's size. For example, 640x360 requested as
		// 320x180 scales both axes by 0.5.
		return getResizedBitmap(bmp, width, height);
	}

	private void playUrlInternal(boolean isaudioonly, final int startposition)
	{
		playContent(isaudioonly, startposition);
	}

	private void playContent(boolean isaudioonly,  int startSeconds){

		// Checked before taking the lock; when it is false, nothing is started and no state is
		// touched.
		if (!shouldAllowPlayback()) return;

		synchronized (mLock) {

			Log.d("AkamaiPlayer", "Android SDK 9.3.0. Url: " + mMediaResource.getResourceUrl());
			Log.d("AkamaiPlayer", "Using Software Decoding Module");

			// During loading, the URL, audio-only flag and start position are passed to
			// delayedPlayback. The early return skips resetting mLastPlayingPosition and
			// mResumingAfterActivityResume.
			if (mPlayerRenderer.isLoading()){
				Log.d("Android SDK SW", "Media is loading: delaying playback");
				mPlayerRenderer.delayedPlayback(mMediaResource.getResourceUrl(), isaudioonly, startSeconds);
				return;
			}

			// Reset just before a new stream is started on the immediate path.
			mLastPlayingPosition = -1;

			// play using java call
			mPlayerRenderer.playUrl(mMediaResource.getResourceUrl(), isaudioonly, startSeconds);

			mResumingAfterActivityResume = false;
		}
	}
	
	/**
	 * Each axis gets its own factor, so the aspect ratio follows the requested size: 640x360 to
	 * 300x300 uses 0.46875 and about 0.833. Passing false to createBitmap turns off bilinear
	 * filtering.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	/**
	 * Both lifecycle hooks only forward to the superclass; the renderer is not paused or resumed
	 * here.
	 */
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Reports every bitrate as supported without consulting the renderer.
	 */
	public Boolean isBitrateSupported( int bitrate ) {
		return true;
	}
	
	@Override
	public void clearRenderBuffer() {
		mPlayerRenderer.clearRenderBuffer();
	}
	
	@Override
	public void setAkamaiAlgorithmValue(int value){
		// Negative values are ignored and never reach the renderer.
		if ( value >= 0 )
			mPlayerRenderer.setAkamaiAlgorithmValue(value);
	}
	
	@Override
	public void setNetSessionMode(int value){
		mPlayerRenderer.setNetSessionMode(value);
	}

	/**
	 * The requested size is ignored; only an error is logged.
	 */
	@Override
	public void setVideoBufferSize(int size) {
		Log.e("Android SDK SW", "The Buffer size is not modifiable for Software mode");
	}

	/**
	 * A new empty list is returned on each call, so callers get no levels rather than null.
	 */
	@Override
	public java.util.List<QualityLevel> getQualityLevels() {
		LogManager.error(TAG, "Not implemented in VideoPlayerViewSoftware mode");
		return new ArrayList<QualityLevel>();
	}

	@Override
	public void setQualityLevel(int index) {
		LogManager.error(TAG, "Not implemented in VideoPlayerViewSoftware mode");
	}


	/**
	 * Muting and unmuting go through MuteHelper with the renderer, not through the view.
	 */
	@Override
	public void mute() {
		MuteHelper.mute(mPlayerRenderer);
	}

	@Override
	public void unmute() {
		MuteHelper.unmute(mPlayerRenderer);
	}

}
