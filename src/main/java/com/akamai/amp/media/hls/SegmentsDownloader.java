/*
 * Tracks an HLS media playlist and hands its segments, one at a time, to a downloader thread and a
 * processing thread that are both built around this object. reloadPlaylist parses fresh playlist
 * text and chooses where to continue: after the last downloaded segment, after a previously played
 * sequence, at a requested start position, or near the live edge. getNextMediaSegment consumes
 * segments from the current index. Seeks move that index by mapping seconds to a segment plus an
 * offset inside it. A reentrant lock guards the indexes and playlist reads shared by the threads.
 * Construct the object, call start, and later call stop.
 */
package com.akamai.amp.media.hls;

import android.util.Log;

import com.akamai.amp.utils.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SegmentsDownloader {
	private static final String TAG = "AMP SegmentsDownloader";
	/**
	 * Selects which URL getPlaylistPath returns; switchPrimaryBackupStreams toggles it only when a
	 * backup URL exists.
	 */
	private boolean mWorkingWithPrimary;

	/**
	 * Seconds from the stream start to the beginning of the segment chosen by the last seek
	 * lookup; it is returned to callers as SeekResult.Offset.
	 */
	private int mSegmentOffset;
	/**
	 * When set, the next segment handed out is flagged to force a discontinuity, because it comes
	 * from the other playlist after a switch.
	 */
	private boolean mNextSegmentIsFromSwitch;
	private MemoryBufferProcessor mProcessor = null;

	// Playlists stuff
	private String mPrimaryPlaylistUrl = null;
	private String mBackupPlaylistUrl = null;
	private PlayListParser mPlaylist;
	private ArrayList<AudioGroupInfo> mAudioTracks = null;
	private Hashtable<String, String> mCookies;

	// Segment stuff
	private int mCurrentSegmentIndex = -1;
	/**
	 * A pending seek target; getNextMediaSegment applies it and clears it back to -1.
	 */
	private int mSeekingSegmentIndex = -1;

	private boolean mCreateForUnitTesting = false;

	public SegmentProcessingThread mSegmentProcessingThread;
	private SegmentsDownloaderThread mSegmentsDownloaderThread;

	/**
	 * True until the first successful reload has chosen a start index; later reloads resume from
	 * the last downloaded segment instead.
	 */
	private boolean mFirstlyLoaded = true;

	private String mLastDownloadedSegmentUrl = null;
	private long mLastDownloadedSegmentMediaSequence = 0;
	private boolean mPlaylistChanged = true;
	private int mLastPlayedSegmentSequence = -1;
	private int mStartPosition = -1;
	private int mStartPositionOffset = 0;

	/**
	 * Holds segmentIndexToStart from the constructor, is replaced by the start segment's position
	 * when a start position is applied, and is cleared to 0 by a seek.
	 */
	private int mTempStartPositionOffset = 0;
	/**
	 * Seconds into the chosen segment at which playback should begin; it is copied onto the
	 * segment with setOffset.
	 */
	private int mSeekOffset;

	/**
	 * Last DVR position reported by getPosition; it smooths positions within a segment, and -1
	 * means re-seed from the next segment seen.
	 */
	private int mLastDVRPositionReturned = -1;

	/**
	 * Reentrant, so getSeekingSegmentIndex can lock again while executeSeekAction or
	 * reloadPlaylist already holds it.
	 */
	private final Lock mLock = new ReentrantLock();

	public SegmentsDownloader(MemoryBufferProcessor processor, String primaryPlaylistUrl, String backupPlaylistUrl,
			Hashtable<String, String> cookies, PlayListParser previousPlaylistParser, int segmentIndexToStart,
			int startPositionOffset, ArrayList<AudioGroupInfo> audioTracks, int seekSegmentIndex) {

		mNextSegmentIsFromSwitch = false;

		mAudioTracks = audioTracks;
		if (mAudioTracks != null) {
			for (int i = 0; i < mAudioTracks.size(); i++) {
				Log.d(TAG, "Audio track: " + mAudioTracks.get(i).getName() + ", url: " + mAudioTracks.get(i).getUri());
			}
		}

		if (previousPlaylistParser != null) {
			mPlaylist = new PlayListParser(previousPlaylistParser);
		} else {
			mPlaylist = new PlayListParser();
		}

		mPrimaryPlaylistUrl = primaryPlaylistUrl;
		mBackupPlaylistUrl = backupPlaylistUrl;
		mCookies = cookies;
		mProcessor = processor;
		// The segment index argument is stored as the temporary start position offset, not as the
		// current segment index.
		mTempStartPositionOffset = segmentIndexToStart;
		mStartPositionOffset = startPositionOffset;
		mSeekingSegmentIndex = seekSegmentIndex;

		mWorkingWithPrimary = true;
		LogManager.log(TAG, "Segments Downloader started. Primary: " + mPrimaryPlaylistUrl + ", Backup: "
				+ mBackupPlaylistUrl);

		// Create segment downloader thread
		mSegmentsDownloaderThread = new SegmentsDownloaderThread(this);

		// Create segment processing thread
		mSegmentProcessingThread = new SegmentProcessingThread(this);

	}

	/**
	 * A negative startPosition keeps any earlier start position. The other values are stored
	 * before the threads start, so the first reloadPlaylist can use them.
	 */
	public void start(int lastPlayedSegmentSequence, int lastDVRPositionReturned, int startPosition,
			boolean workingWithPrimary) {

		if (startPosition >= 0)
			mStartPosition = startPosition;

		mWorkingWithPrimary = workingWithPrimary;

		mLastPlayedSegmentSequence = lastPlayedSegmentSequence;
		mLastDVRPositionReturned = lastDVRPositionReturned;

		// In unit-test mode the threads are created but never started, so the playlist logic can
		// be driven directly.
		if (!mCreateForUnitTesting) {
			// Start downloader and player thread
			mSegmentsDownloaderThread.start();
			mSegmentProcessingThread.start();
		}
	}

	public int getStreamDuration() {
		return mPlaylist.getDuration();
	}

	public int getClientBandwidth() {
		return mSegmentProcessingThread.getClientBandwidth();
	}

	/**
	 * Sums the byte counters of the processing and downloader threads.
	 */
	public long getNumberOfBytesDownloaded() {
		long bytes = mSegmentProcessingThread.getNumberOfBytesDownloaded();
		bytes += mSegmentsDownloaderThread.getNumberOfBytesDownloaded();
		return bytes;
	}

	public boolean isPlayingPrimary() {
		return mWorkingWithPrimary;
	}

	public boolean isFailoverAvailable() {
		return mBackupPlaylistUrl != null;
	}

	public int getSeekingSegmentIndex() {
		return mSeekingSegmentIndex;
	}

	/**
	 * Each join waits at most 250 ms, so this can return while a thread is still finishing;
	 * interruption is only logged.
	 */
	void stop() {
		try {
			if (mSegmentsDownloaderThread != null) {
				LogManager.log(TAG, "Stopping mSegmentsDownloaderThread");
				mSegmentsDownloaderThread.stopThread();
				mSegmentsDownloaderThread.join(250);
				LogManager.log(TAG, "The mSegmentsDownloaderThread is stopped");
			}
			if (mSegmentProcessingThread != null) {
				LogManager.log(TAG, "Stopping mSegmentProcessingThread");
				mSegmentProcessingThread.stopThread();
				mSegmentProcessingThread.join(250);
				LogManager.log(TAG, "The mSegmentProcessingThread is stopped");
			}
		} catch (InterruptedException e) {
			Log.e(TAG, "stopDownloader: " + e.getMessage());
		}
	}

	/**
	 * Counts the segments not yet handed out; for example, 10 items with the current index at 7
	 * gives 3. It returns 0 before any index has been chosen.
	 */
	public int getNumberOfSegmentsInQueue() {
		if (mCurrentSegmentIndex != -1) {
			return mPlaylist.items().size() - mCurrentSegmentIndex;
		}
		return 0;
	}

	/**
	 * Validates against different limits than seekTo: for DVR the limit is the duration that ends
	 * three segments before the live edge, and otherwise it is the caller's totalDuration. An
	 * out-of-range position returns null.
	 */
	public SeekResult octoSeekTo(int position, boolean isDVR, int totalDuration) {

		if (!isDVR) {

			if (position < 0 || position > totalDuration) {
				Log.e(TAG, "Invalid position: " + position + ". Stream Duration: " + totalDuration);
				return null;
			}

		} else {
			int segmentsBeforeLiveDuration = getSegmentsBeforeLiveDuration();
			if (position < 0 || position > segmentsBeforeLiveDuration) {
				Log.e(TAG, "Invalid position: " + position + ". Segments before live duration: " + segmentsBeforeLiveDuration);
				return null;
			}
		}


		return executeSeekAction(position);
	}

	public SeekResult seekTo(int position) {

		if (isInvalidPosition(position))
			return null;

		return executeSeekAction(position);
	}

	private boolean isInvalidPosition(int position) {

		int duration = getDuration();
		boolean invalidPosition = (position < 0) || (position > duration);

		if(invalidPosition)
			Log.e(TAG, "Invalid position: " + position + ". Duration: " + duration);

		return invalidPosition;

	}

	/**
	 * For live streams the seekable range excludes the last three segments; otherwise it is the
	 * whole playlist duration.
	 */
	private int getDuration() {

		return isLive() ? getSegmentsBeforeLiveDuration() : getStreamDuration();

	}

	/**
	 * Under the lock, this maps the position to a segment, cancels the download the processing
	 * thread is doing, and jumps the current index there. The seeking index stays set, so the next
	 * getNextMediaSegment call also resets the cancel state. If the lookup gives -1, both indexes
	 * end at -1 and null is returned.
	 */
	public SeekResult executeSeekAction(int position) {
		SeekResult result = null;

		try {
			mLock.lock();

			mSeekingSegmentIndex = getSeekingSegmentIndex(position);
			mSegmentProcessingThread.cancelCurrentDownload();
			mCurrentSegmentIndex = mSeekingSegmentIndex;

			Log.d(TAG, "Seeking - CurrentSegment: " + mCurrentSegmentIndex);
			if (mCurrentSegmentIndex < 0) {
				Log.e(TAG, "seekTo failed");
				mSeekingSegmentIndex = -1;
				return result;
			}

			result = new SeekResult();
			MediaSegmentsInfo segment = mPlaylist.items().get(mCurrentSegmentIndex);
			// The start offset and after-seek flag are stored on the segment itself, so whoever
			// processes it can begin inside it.
			segment.setOffset(mSeekOffset);
			segment.setSegmentAfterSeek(true);

			result.SegmentUrl = segment.getUrlKey();
			result.Offset = mSegmentOffset;
			mLastDVRPositionReturned = -1;
			mTempStartPositionOffset = 0;

			LogManager.log(TAG, "Seeking position: " + position + " mCurrentSegmentIndex: " + mCurrentSegmentIndex
					+ "  mSeekOffset " + mSeekOffset  + " " + result.SegmentUrl);
		} finally {
			mLock.unlock();
		}

		return result;
	}

	/**
	 * A playlist counts as live only when it is neither complete nor an event playlist.
	 */
	public boolean isLive() {
		return (!mPlaylist.isComplete() && !mPlaylist.isEvent());
	}

	public MediaSegmentsInfo getNextMediaSegment() {

		MediaSegmentsInfo segment = null;

		mLock.lock();
		try {
			if (!hasNextMediaSegment())
				return null;

			// A pending seek takes priority over normal advancing, and applying it re-enables
			// downloads on the processing thread.
			if (mSeekingSegmentIndex != -1) {

				// If a seek happened after the downloader picked a segment,
				// continue from the seeking segment
				if (mCurrentSegmentIndex != mSeekingSegmentIndex) {
					mCurrentSegmentIndex = mSeekingSegmentIndex;
				}

				// Reset cancel current download state for segment processing
				// thread
				mSegmentProcessingThread.resetCancelDownload();

				mSeekingSegmentIndex = -1;
			}

			segment = mPlaylist.items().get(mCurrentSegmentIndex);
			mCurrentSegmentIndex++;

			// Recording the media sequence and URL lets reloadPlaylist find where to resume in the
			// next playlist.
			mLastDownloadedSegmentMediaSequence = segment.getMediaSequence();
			mLastDownloadedSegmentUrl = segment.getUrlKey();

			if (mNextSegmentIsFromSwitch) {
				LogManager.log(TAG, "Next segment is from switch: forcing discontinuity");
				segment.setForceDiscontinuity(true);
				mNextSegmentIsFromSwitch = false;
			}

		} finally {
			mLock.unlock();
		}

		return segment;

	}

	/**
	 * Uses the object's monitor, not mLock. Without a backup URL it just pins playback to the
	 * primary.
	 */
	public synchronized void switchPrimaryBackupStreams() {
		if (mBackupPlaylistUrl != null) {
			mWorkingWithPrimary = !mWorkingWithPrimary;

			// Force playlist update on downloader thread
			if (mSegmentsDownloaderThread != null)
				mSegmentsDownloaderThread.forcePlaylistUpdate();

			mNextSegmentIsFromSwitch = true;

			LogManager.log(TAG, "switchPrimaryBackup. Working with primary: " + mWorkingWithPrimary);
		} else {
			mWorkingWithPrimary = true;
		}
	}

	/**
	 * Asks the downloader thread to switch to the other playlist and to refetch it.
	 */
	public void reportSegmentDownloadIssues() {

		if (mSegmentsDownloaderThread != null) {
			mSegmentsDownloaderThread.forcePrimaryBackupSwitch();
			mSegmentsDownloaderThread.forcePlaylistUpdate();
		}
	}

	/**
	 * False for a missing or empty playlist, an unset index, or an index past the last item.
	 */
	public boolean hasNextMediaSegment() {
		mLock.lock();
		try {
			if (mPlaylist == null || mPlaylist.items() == null || mPlaylist.items().size() == 0)
				return false;

			if (mCurrentSegmentIndex == -1 || mCurrentSegmentIndex >= mPlaylist.items().size())
				return false;
 
		} finally {
			mLock.unlock();
		}
		return true;
	}

	public boolean isPlaylistComplete() {
		return ((mPlaylist != null && mPlaylist.isValid() && mPlaylist.isComplete()));
	}

	/**
	 * Identical text, compared without case, counts as unchanged and returns true without touching
	 * the index. Otherwise the index is reset to -1 and recomputed. It returns false if the new
	 * playlist is invalid, empty, or no index could be chosen.
	 */
	public boolean reloadPlaylist(String baseUrl, String playlistData) {

		if ((mPlaylist != null) && (mPlaylist.getContentData() != null) && (mPlaylist.getContentData().equalsIgnoreCase(playlistData))) {
			mPlaylistChanged = false;
			return true;
		}

		mLock.lock();
		mPlaylistChanged = true;
		mCurrentSegmentIndex = -1;
		try {
			// Reload playlist data
			mPlaylist.load(baseUrl, playlistData, mCookies);
			if (!mPlaylist.isValid() || mPlaylist.items().size() == 0)
				return false;

			int segmentsCount = mPlaylist.items().size();
			
			if (!mFirstlyLoaded) {
				// Get current segment index
				MediaSegmentsInfo segment;
				for (int i = 0; i < segmentsCount; i++) {
					segment = mPlaylist.items().get(i);

					// With a nonzero playlist media sequence, resume at the first segment numbered
					// above the last downloaded one. Otherwise, match the last downloaded URL and
					// take the segment after it.
					if (mPlaylist.getMediaSequence() != 0) {
						if (segment.getMediaSequence() <= mLastDownloadedSegmentMediaSequence)
							continue;
						mCurrentSegmentIndex = i;
						break;
					} else {
						if (segment.getUrlKey().equalsIgnoreCase(mLastDownloadedSegmentUrl)) {
							mCurrentSegmentIndex = i + 1;
							break;
						}
					}
				}

				// Fallback for live streams is the third segment from the end; for example, 6
				// segments gives index 3. Three or fewer segments, or on-demand, start at 0.
				if (mCurrentSegmentIndex == -1) {
					if (isLive()) {
						if (segmentsCount > 3) {
							// Because is live set current to 3rd last segment
							mCurrentSegmentIndex = segmentsCount - 3;
						} else {
							// Because there are 3 or less than 3 segments
							// currentSegmentIndex will be 0
							mCurrentSegmentIndex = 0;
						}
					} else {
						// On demand: start from the first segment
						mCurrentSegmentIndex = 0;
					}
				}
			} else {

				boolean needToSelectCurrentIndex = true;
				// Switch to begin
				if (mLastPlayedSegmentSequence != -1) {
					for (int i = 0; i < segmentsCount; i++) {
						if (mPlaylist.items().get(i).getMediaSequence() == mLastPlayedSegmentSequence) {
							if (i < segmentsCount - 1) {
								mCurrentSegmentIndex = i + 1;
								needToSelectCurrentIndex = false;
							} else if (!isLive()) {
								// VOD
								mCurrentSegmentIndex = i + 1;
								needToSelectCurrentIndex = false;
							}
						}
					}
				}
				
				// A start position inside the playlist duration overrides the resume choice. Its
				// segment's position becomes both start offsets, and the in-segment offset is
				// applied. The start position is used once and then cleared.
				if (mStartPosition != -1) {
					// Set offset to start
					if (mStartPosition < mPlaylist.getDuration()) {
						mCurrentSegmentIndex = this.getSeekingSegmentIndex(mStartPosition);
						if (mCurrentSegmentIndex < 0) {
							mCurrentSegmentIndex = 0;
						}
						mStartPositionOffset = mTempStartPositionOffset = mPlaylist.items().get(mCurrentSegmentIndex)
								.getPosition();
						mPlaylist.items().get(mCurrentSegmentIndex).setOffset(mSeekOffset);
						needToSelectCurrentIndex = false;
					}

					mStartPosition = -1;
				}

				LogManager.log(TAG, "Switch to begin...");
				if (needToSelectCurrentIndex) {
					if (isLive()) {
						if (segmentsCount > 3) {
							mCurrentSegmentIndex = segmentsCount - 3;
						} else {
							mCurrentSegmentIndex = 0;
						}
					} else {
						mCurrentSegmentIndex = 0;
					}

					// Marks the chosen starting segment as following a seek, the same way
					// executeSeekAction does.
					mPlaylist.items().get(mCurrentSegmentIndex).setSegmentAfterSeek(true);
				}

				mFirstlyLoaded = false;
			}

			if (mCurrentSegmentIndex == -1) {
				LogManager.log(TAG, "Invalid playback");
				return false;
			}

		} finally {
			mLock.unlock();
		}

		return true;
	}

	public boolean isPlaylistChanged() {
		return mPlaylistChanged;
	}

	public Hashtable<String, String> getCookies() {
		return mCookies;
	}

	public String getPlaylistPath() {
		if (mWorkingWithPrimary) {
			return mPrimaryPlaylistUrl;
		} else {
			return mBackupPlaylistUrl;
		}
	}

	/**
	 * Reads the last item of the playlist, so it expects at least one segment, and rounds its
	 * duration to whole seconds.
	 */
	public int getLastSegmentDuration() {
		final int index = mPlaylist.items().size() - 1;

		MediaSegmentsInfo lastDownloadedSegment = mPlaylist.items().get(index);

		// Use the duration of the latest segment in the playlist
		return Math.round(lastDownloadedSegment.getDuration());
	}

	public MemoryBufferProcessor getBufferProcessor() {
		return mProcessor;
	}

	/**
	 * Looks up the segment first in the current playlist, then in up to two earlier playlists
	 * reached through getLastPlaylist. The position stays at the last reported value while it is
	 * within one segment duration. For example, a last value of 30 with a segment at 40 and
	 * duration 10 keeps 30, while a segment at 50 resets it to 50.
	 */
	public PositionResult getPosition(String urlKey, int relativePos) {

		mLock.lock();

		PositionResult result = new PositionResult();
		try {

			MediaSegmentsInfo segment = mPlaylist.getItemByUrl(urlKey);
			PlayListParser lastPlaylist = null;
			if (segment == null) {
				lastPlaylist = mPlaylist.getLastPlaylist();
				if (lastPlaylist != null) {
					segment = lastPlaylist.getItemByUrl(urlKey);
				}
			}
			if (lastPlaylist != null) {
				if (segment == null) {
					lastPlaylist = lastPlaylist.getLastPlaylist();
					if (lastPlaylist != null) {
						segment = lastPlaylist.getItemByUrl(urlKey);
					}
				}
			}

			int duration = 0;
			int position = 0;
			boolean hasMoreSegmentsToDownload = false;

			if (segment != null) {
				hasMoreSegmentsToDownload = true;
				duration = Math.round(segment.getDuration());
				position = segment.getPosition();
			}

			Date currentTime = new Date();

			if (hasMoreSegmentsToDownload) {
				
				if (mLastDVRPositionReturned == -1) {
					mLastDVRPositionReturned = position;
				}
				
				// Check if the position between segment is right, if not then
				// make last position == real position
				if (Math.abs(mLastDVRPositionReturned - position) > duration) {
					mLastDVRPositionReturned = position;
				} else {
					position = mLastDVRPositionReturned;
				}
				
				result.setPositionInDVR(position);
				// For live streams, the wall-clock time is moved back by the gap to the seekable
				// end; for example, a limit of 20 and a position of 15 gives now minus 5 seconds.
				if(isLive()) {
					int offset = getSegmentsBeforeLiveDuration() - position;
					
					//In some cases the position is > segmentsBeforeDuration  - for that case, set 0 duration offset
					if(offset < 0)
						offset = 0;
					
					result.setPositionAsDate(new Date(currentTime.getTime() - offset * 1000));
					

				} 
				else {	
					result.setPositionAsDate(currentTime);
				}
			} else {
				// If the segment is not found, a live position is dated as far back as the whole
				// seekable range.
				if (isLive()) {
					
					int offset = getSegmentsBeforeLiveDuration();
					
					result.setPositionAsDate(new Date(currentTime.getTime() - offset * 1000));
				}
				else
					result.setPositionAsDate(currentTime);
			}
		} finally {
			mLock.unlock();
		}

		return result;
	}

	public void setCreateForUnitTesting() {
		mCreateForUnitTesting = true;
	}

	/**
	 * Walks the segments, adding rounded durations, until the one containing the position. For
	 * example, five 10-second segments with position 25 on-demand give index 2, offset 5, and a
	 * segment offset of 20. For live streams, a hit beyond the third-from-last segment is moved
	 * back to it with offset 0. It returns -1 for an empty playlist or a position past every
	 * segment.
	 */
	private int getSeekingSegmentIndex(int position) {

		if (mPlaylist != null && mPlaylist.items() != null && mPlaylist.items().size() != 0) {

			mSegmentOffset = 0;

			MediaSegmentsInfo segment;
			int i = -1;
			try {
				mLock.lock();

				int segmentsCount = mPlaylist.items().size();

				// Seeking to the end of the stream
				if(position == getStreamDuration()){
					
					int endIndex = isLive() ? segmentsCount - 3 : segmentsCount - 1;
					mSeekOffset = 0;
					for (i = 0; i < endIndex; i++)
						mSegmentOffset += Math.round(mPlaylist.items().get(i).getDuration());
					return endIndex;
				}
				
				for (i = 0; i < segmentsCount; i++) {
					segment = mPlaylist.items().get(i);

					final int segmentDuration = Math.round(segment.getDuration());
					if ((mSegmentOffset + segmentDuration) > position) {

						mSeekOffset = 0;

						if (isLive()) {
							// Check if the position is valid, this means that
							// position is not too close to the end of the
							// playlist
							// To do that, get last 3 segments from the list

							int offset = segmentsCount - 3;
							// Too close to the end - use the 3rd last segment
							// from its beginning
							if (i > offset) {
								i = offset;
							} else {
								// Else set segment offset the given position
								mSeekOffset = position - mSegmentOffset;
							}
						} else {
							mSeekOffset = position - mSegmentOffset;
						}

						Log.d(TAG, "seekTo segment: " + i + ", offset(s): " + mSeekOffset);
						return i;
					} else {
						mSegmentOffset += segmentDuration;
					}
				}

			} finally {
				mLock.unlock();
			}

		}

		return -1;
	}

	public int getMediaSequenceForSegment(String urlKey) {

		mLock.lock();
		try {
			MediaSegmentsInfo segment = mPlaylist.getItemByUrl(urlKey);
			if (segment == null)
				return -1;

			return segment.getMediaSequence();
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Duration of the playlist minus its last three segments. Five 10-second segments totalling 50
	 * give 20, and with fewer than three segments every segment is subtracted. If the current
	 * playlist has no items, up to two earlier playlists are tried, and 0 is returned if none has
	 * items.
	 */
	public int getSegmentsBeforeLiveDuration() {

		mLock.lock();
		try {
			PlayListParser playlist = mPlaylist;

			if (playlist.items() == null) {
				playlist = mPlaylist.getLastPlaylist();

				if (playlist == null) {
					return 0;
				}

				if (playlist.items() == null) {
					playlist = playlist.getLastPlaylist();
					if (playlist == null || playlist.items() == null) {
						return 0;
					}
				}
			}

			// Subtract the duration of the last 3 segments
			int count = playlist.items().size();
			if (count > 2) {
				count -= 3;
			} else {
				count = 0;
			}

			int duration = 0;

			for (int i = count; i < playlist.items().size(); i++) {
				MediaSegmentsInfo segment = playlist.items().get(i);

				// The compound assignment truncates the accumulated float sum to an int after each
				// addition.
				duration += segment.getDuration();
			}

			return playlist.getDuration() - duration;

		} finally {
			mLock.unlock();
		}
	}

	public int getStartPositionOffset() {
		return mStartPositionOffset;
	}

	public int getTempStartPositionOffset() {
		return mTempStartPositionOffset;
	}

	public PlayListParser getPlaylist() {
		return mPlaylist;
	}
}
