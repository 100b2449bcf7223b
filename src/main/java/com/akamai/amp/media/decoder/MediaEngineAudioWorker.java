package com.akamai.amp.media.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Process;
import android.util.Log;

import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.media.mute.MuteHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * The audio worker for the MediaEngine. This runs on its own thread and does all
 * the work for decoding and writing out the audio
 */
public class MediaEngineAudioWorker implements IMediaEngineWorker, IMuteable {

    private static final long MICROS_PER_SECOND = 1000000L;

    // Audio track latencies larger than this are treated as invalid
    private static final long MAX_AUDIO_TRACK_LATENCY_US = 10 * MICROS_PER_SECOND;

    // Audio timestamps further than this from the system clock are treated as invalid
    private static final long MAX_AUDIO_TIMESTAMP_OFFSET_US = 10 * MICROS_PER_SECOND;

    // How often timestamps should be read out
    private static final int MIN_TIMESTAMP_SAMPLE_INTERVAL_US = 500000;

    // How often to sample the playhead to caclulate an offset for the master
    // time
    private static final int MIN_PLAYHEAD_OFFSET_SAMPLE_INTERVAL_US = 30000;

    // How many samples of the playhead offset should be cached
    private static final int MAX_PLAYHEAD_OFFSET_COUNT = 10;

    // Bounds for the duration of audio buffered in the AudioTrack
    private static final long MIN_BUFFER_DURATION_US = 250000;
    private static final long MAX_BUFFER_DURATION_US = 750000;
    private static final int BUFFER_MULTIPLICATION_FACTOR = 4;
    /**
     * The tag for logging operations
     */
    private String TAG = "MediaEngineAudioWorker";

    /**
     * Synchronization object to avoid overstepping on pause/resume/stop
     * functions
     */
    private Object syn = new java.lang.Object();

    /**
     * The reference to the parent thread
     */
    private MediaEngine _parent;

    /**
     * Whether or not the worker is a master
     */
    private boolean _isMaster;

    /**
     * The size of a PCM frame in bytes and the number of audio channels. Usually 1 (Mono) or 2 (Stereo)
     */
    private int _frameSize = 4; // 4 Bytes in 16Bit stereo
    private int _channels = 2;

    /**
     * The AudioTrack buffer size in bytes and the sample rate passed into the AudioTrack
     */
    private int _bufferSize;
    private int _sampleRate;
    private int _lastNumberOfChannels = -1;
    private int _lastSampleRate = -1;
    private MediaCodec _codec;

    private ByteBuffer[] _codecInputBuffers;
    private ByteBuffer[] _codecOutputBuffers;
    private AudioTrack _mAudioTrack;

    /**
     * The buffer manager for the audio thread to pull buffers from
     */
    private BufferManager _bufferManager;

    /**
     * The current buffer being processed
     */
    private MediaBuffer _buffer;
    private static int _bufferType = MediaBuffer.MEDIA_BUFFER_TYPE_AUDIO;

    /**
     * If the audio packets are of ADTS/RAWAAC format, then we need to add elapsed time to the clock
     */
    private long _timeOffsetForRawAACUs = 0;

    private int _inIndex;
    private long _submittedBytes;
    private long _audioTrackStartMediaTimeUs = -1L;
    private long _audioTrackResumeSystemTimeUs;

    private boolean _rebuffering;
    private boolean _finished;
    private boolean _wasPaused;

    private TSExtractor _tsExtractor;
    private int _audioSessionId = -1;
    private long _audioTrackLatencyUs = 0;

    private static final class NoopAudioTimestampCompat implements AudioTimestampCompat {
        @Override
        public boolean update(AudioTrack audioTrack) {
            return false;
        }

        @Override
        public long getNanoTime() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getFramePosition() {
            throw new UnsupportedOperationException();
        }
    }

    private final AudioTimestampCompat _audioTimestampCompat;
    private Method _audioTrackGetLatencyMethod;

    /**
     * Whether the playhead has a playhead position ready or not yet
     */
    private boolean _playheadReady = false;
    /**
     * The last playbackhead position returned from {@link #getPlaybackHeadPosition}
     */
    private long _lastRawPlaybackHeadPosition = 0;
    /**
     * The raw playbackhead returns a 32-bit unsigned value which overflows after 27 hours,
     * This counts how many times the playhead has overflowed, to spoof a 64-bit counter.
     */
    private long _rawPlaybackHeadWrapCount = 0;

    private long _lastPlayheadSampleTimeUs = 0;
    private final long[] _playheadOffsets = new long[MAX_PLAYHEAD_OFFSET_COUNT];
    private int _nextPlayheadOffsetIndex = 0;
    private int _playheadOffsetCount = 0;
    private long _smoothedPlayheadOffsetUs = 0;
    private long _lastTimestampSampleTimeUs = 0;

    private long _lastReportedCurrentPositionUs = Long.MIN_VALUE;

    // Whether the last timestamp read from the AudioTrack is usable
    private boolean _audioTimestampSet;

    public MediaEngineAudioWorker(MediaEngine parent, boolean isMaster) {
        _parent = parent;
        _isMaster = isMaster;

        _bufferManager = new BufferManager();
        _inIndex = -1;
        _rebuffering = false;
        _finished = false;

        _tsExtractor = new TSExtractor();

        _audioTimestampCompat = new AudioTimestampCompatV19();

        try {
            // Looked up by reflection; when absent the latency stays 0.
            _audioTrackGetLatencyMethod = AudioTrack.class.getMethod("getLatency", (Class<?>[]) null);
        } catch (NoSuchMethodException e) {
            // There's no guarantee this method exists. Do nothing.
        }

    }

    @Override
    public int getBufferType() {
        return _bufferType;
    }

    @Override
    public boolean isMaster() {
        return _isMaster;
    }

    @Override
    public void setMaster(boolean isMaster) {
        _isMaster = isMaster;
    }

    @Override
    public void doWork(int operatingStatus) throws Exception {

        synchronized (syn) {
            // If we're paused, pause the track
            if (operatingStatus == MediaEngine.MEDIA_STATE_PAUSED) {
                _wasPaused = true;
                if (_isMaster) {
                    if (_mAudioTrack != null) {
                        // The parent clock is refreshed before pausing so its time stays current
                        // while paused.
                        calculateMasterTime();
                    }
                }
                if (_mAudioTrack != null && _mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    _mAudioTrack.pause();
                }
                return;
            } else if (_mAudioTrack != null && _mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                if (_mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED)
                    _mAudioTrack.play();
            }

            if (_buffer == null) {
                _buffer = _bufferManager.dequeueBuffer();
                // Called right after the dequeue so a null result starts rebuffering and a new
                // buffer ends it.
                handleRebuffering();
                if (_buffer == null) {
                    // Nothing to process
                    Thread.sleep(10);
                    return;
                }

                // Reset all flags
                Log.d(TAG, "Buffer dequeued: " + _buffer.getSegmentUrl());
                _finished = false;
                _wasPaused = false;

                _tsExtractor.setDataSource(_buffer.getData());

                if (!_tsExtractor.hasAudioTrack()) {
                    // Without audio the worker stops and gives up the master role, telling the
                    // parent through masterIsDown.
                    Log.w(TAG, "No audio track found, stopping audio worker");
                    _finished = true;
                    _isMaster = false;
                    _parent.masterIsDown = true;
                    return;
                }
                MediaFormat tsVideoTrackMedia = selectTrack();
                if (tsVideoTrackMedia == null) {
                    Log.w(TAG, "No media format extracted, stopping audio worker");
                    _finished = true;
                    _isMaster = false;
                    _parent.masterIsDown = true;
                    return;
                }

                if (_tsExtractor.isRawAAC() && _buffer.isDiscontinuity()) {
                    // The segment position is scaled by one million into the microsecond offset
                    // added to every reported time.
                    _timeOffsetForRawAACUs = (_buffer.getSegmentPosition()) * 1000000L;
                    _tsExtractor.resetTime();
                }

                //Test for changed format
                boolean formatChanged = false;

                // The first buffer only records the channel count; later buffers flag a change
                // when it differs.
                if (_lastNumberOfChannels == -1) {
                    _lastNumberOfChannels = tsVideoTrackMedia.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (_lastNumberOfChannels != tsVideoTrackMedia.getInteger(MediaFormat.KEY_CHANNEL_COUNT)) {
                    _lastNumberOfChannels = tsVideoTrackMedia.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    formatChanged = true;
                }

                if (_lastSampleRate == -1) {
                    _lastSampleRate = tsVideoTrackMedia.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                } else if (_lastSampleRate != tsVideoTrackMedia.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
                    _lastSampleRate = tsVideoTrackMedia.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    formatChanged = true;
                }

                // On a format change or discontinuity all playhead and timestamp state is cleared
                // and the decoder and track are released, so new ones are built below with the new
                // format.
                if (formatChanged || _buffer.isDiscontinuity()) {
                    _lastRawPlaybackHeadPosition = 0;
                    _rawPlaybackHeadWrapCount = 0;
                    _lastPlayheadSampleTimeUs = 0;
                    _nextPlayheadOffsetIndex = 0;
                    _playheadOffsetCount = 0;
                    _smoothedPlayheadOffsetUs = 0;
                    _lastTimestampSampleTimeUs = 0;
                    _audioTimestampSet = false;
                    _tsExtractor.resetBaseTime();
                    if (_mAudioTrack != null) {
                        if (_mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            _mAudioTrack.stop();
                        }
                        _mAudioTrack.release();
                        _mAudioTrack = null;
                    }
                    if (_codec != null) {
                        _codec.stop();
                        _codec.release();
                        _codec = null;
                    }
                    _inIndex = -1;
                }
                if (_codec == null) {
                    // Create the decoder
                    createDecoder(tsVideoTrackMedia);
                }
                if (_mAudioTrack == null) {
                    // Create and assign the audio track
                    createAudioTrack(tsVideoTrackMedia);
                }
            }

            if (readInputBuffer()) {
                readOutputBuffer();
            }
        }

    }

    @Override
    public BufferManager getBufferManager() {
        return _bufferManager;
    }

    /**
     * Stops the audio worker, releases all resources, and resets the parent player
     */
    @Override
    public void reset() {
        // Shares the lock with doWork so a reset cannot interleave with decoding.
        synchronized (syn) {
            try {
                _inIndex = -1;
                _playheadReady = false;
                _lastRawPlaybackHeadPosition = 0;
                _rawPlaybackHeadWrapCount = 0;
                _lastPlayheadSampleTimeUs = 0;
                _nextPlayheadOffsetIndex = 0;
                _playheadOffsetCount = 0;
                _smoothedPlayheadOffsetUs = 0;
                _lastTimestampSampleTimeUs = 0;
                _audioTrackStartMediaTimeUs = -1L;
                _lastReportedCurrentPositionUs = Long.MIN_VALUE;
                _submittedBytes = 0;
                _audioTimestampSet = false;
                // Reset
                _parent.masterIsReady = false;
                _bufferManager.clearBuffers();
                // Clear current buffer
                if (_buffer != null) {
                    _buffer = null;
                }
                // Stop and release the decoder
                if (_codec != null) {
                    _codec.stop();
                    _codec.release();
                    _codec = null;
                }
                // Reset the audio track
                if (_mAudioTrack != null) {
                    // Stop the audio track
                    if (_mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        _mAudioTrack.stop();
                    }
                    // Release it and drop the reference so a new one is created
                    _mAudioTrack.release();
                    _mAudioTrack = null;
                }

                _tsExtractor.reset();
            } catch (Exception e) {
                Log.w(TAG, "Exception resetting the audio worker: " + e.getMessage());
                e.printStackTrace();
            } finally {
                _codec = null;
            }
        }
    }

    @Override
    public MediaBuffer getCurrentBuffer() {
        return _buffer;
    }

    @Override
    public boolean isRebuffering() {
        return _rebuffering;
    }

    @Override
    public boolean isFinished() {
        return _finished;
    }

    @Override
    public void setVolume(float newVol) {
    }

    @Override
    public String getThreadName() {
        return "AUDIO MediaEngineAudioWorker";
    }

    /**
     * Handles changing the {@link #_rebuffering} flag and making the parent call the {@link MediaEngine#onStartBuffering} method
     */
    private void handleRebuffering() {
        // Handle rebuffering
        if (_buffer == null) {
            // Rebuffering is announced once, and never after the last segment has finished.
            if (!_finished && !_rebuffering) {
                // Rebuffering now
                Log.i(TAG, "Rebuffering start");
                _rebuffering = true;
                _parent.onStartBuffering();
            }
        } else {
            if (_rebuffering) {
                Log.i(TAG, "Rebuffering end");
                // Stopped rebuffering now
                _parent.onEndBuffering();
                _rebuffering = false;
            }
        }

    }

    /**
     * Selects the audio track (track type 2)
     *
     * @return A <code>MediaFormat</code> object representing the track
     */
    private MediaFormat selectTrack() {
        return _tsExtractor.selectTrack(2);
    }

    /**
     * Creates and configures the MediaDecoder based on the TS track MediaFormat
     *
     * @param tsAudioTrackMedia The {@link MediaFormat} in the TS file
     * @throws IOException
     */
    private void createDecoder(MediaFormat tsAudioTrackMedia) throws IOException {
        _codec = MediaCodec.createDecoderByType(tsAudioTrackMedia.getString(MediaFormat.KEY_MIME));
        _codec.configure(tsAudioTrackMedia, null, null, 0);

        // Start the operation mode
        _codec.start();

        _codecInputBuffers = _codec.getInputBuffers();
        _codecOutputBuffers = _codec.getOutputBuffers();
    }

    /**
     * Creates the AudioTrack
     */
    private void createAudioTrack(MediaFormat tsAudioTrackMedia) {
        int sampleRate = tsAudioTrackMedia.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        _sampleRate = sampleRate;
        int channelCount = tsAudioTrackMedia.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int channels;
        if (channelCount == 1) {
            channels = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            channels = AudioFormat.CHANNEL_OUT_STEREO;
        }

        Log.i(TAG, "sample=" + sampleRate + ", channels=" + channels);

        // Create and assign the audio track
        _bufferSize = calculateBufferSize(sampleRate, channelCount, channels);

        releaseAudioTrack();

        createNewAudioTrack(tsAudioTrackMedia, channels);

        // Creation time used to reject timestamps from before this track.
        _audioTrackResumeSystemTimeUs = System.nanoTime() / 1000;

        if (_mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            _mAudioTrack.play();
        }

        _audioSessionId = _mAudioTrack.getAudioSessionId();

    }


    /**
     * Calculates the AudioTrack buffer size: {@link #BUFFER_MULTIPLICATION_FACTOR} times the result of
     * AudioTrack#getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat),
     * clamped between {@link #MIN_BUFFER_DURATION_US} and {@link #MAX_BUFFER_DURATION_US} worth of audio
     *
     * @param sampleRate the sample rate in Hz
     * @param channelCount the number of channels
     * @param defaultChannelConfig the AudioFormat channel configuration
     * @return buffer size
     */
    private int calculateBufferSize(int sampleRate, int channelCount, int defaultChannelConfig) {
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, defaultChannelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        int multMinBufferSize = minBufferSize * BUFFER_MULTIPLICATION_FACTOR;
        int bytesPerFrame = channelCount * 2; // bytes per frame = channels * (bit_depth / 8)
        // Relies on _sampleRate, which createAudioTrack sets before calling this. At 44100 Hz
        // stereo the bounds are 11025 frames (44100 bytes) and 33075 frames (132300 bytes).
        int minAppBufferSize = (int) durationUsToFrames(MIN_BUFFER_DURATION_US) * bytesPerFrame;
        // The upper bound is never below the platform minimum, so the clamp cannot produce a size
        // the platform rejects as too small.
        int maxAppBufferSize = (int) Math.max(minBufferSize, durationUsToFrames(MAX_BUFFER_DURATION_US) * bytesPerFrame);

        // Four times the platform minimum, clamped into the bounds; a minimum of 14176 gives
        // 56704, which lies inside them and is used as is.
        int bufferSize = multMinBufferSize < minAppBufferSize ? minAppBufferSize :
                (multMinBufferSize > maxAppBufferSize ? maxAppBufferSize : multMinBufferSize);

        Log.i(TAG, "calculateBufferSize() minBufferSize=" + minBufferSize + ", multipliedBufferSize=" + multMinBufferSize
                + ", minAppBufferSize=" + minAppBufferSize + ", maxAppBufferSize=" + maxAppBufferSize
                + ", _bufferSize=" + _bufferSize);
        return bufferSize;
    }

    private void createNewAudioTrack(MediaFormat tsAudioTrackMedia, int channels) {
        // Reuse the previous audio session when there is one
        if (_audioSessionId != -1)
            _mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, tsAudioTrackMedia.getInteger(
                    MediaFormat.KEY_SAMPLE_RATE), channels, AudioFormat.ENCODING_PCM_16BIT, _bufferSize,
                    AudioTrack.MODE_STREAM, _audioSessionId);

        else
            _mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, tsAudioTrackMedia.getInteger(
                    MediaFormat.KEY_SAMPLE_RATE), channels, AudioFormat.ENCODING_PCM_16BIT, _bufferSize,
                    AudioTrack.MODE_STREAM);

        // Each new track picks up the current mute state.
        MuteHelper.setCurrentMuteState(this);
    }

    /**
     * Releases the audio track if it's not null
     */
    private void releaseAudioTrack() {
        if (_mAudioTrack != null) {
            Log.e(TAG, "AUDIO TRACK STILL ALIVE: releasing instance");
            _mAudioTrack.release();
            _mAudioTrack = null;
            Log.e(TAG, "AUDIO TRACK is null");
        }
    }

    /**
     * Reads the audio bytes from the input stream buffer
     */
    private boolean readInputBuffer() {
        boolean more = true;
        // Input
        if (_inIndex == -1) {
            // -1 means no input buffer is held; an index obtained but left unused because the
            // segment ran out is kept for the next segment. The timeout is 10000 us.
            _inIndex = _codec.dequeueInputBuffer(10000);
        }

        if (_inIndex >= 0) {
            ByteBuffer buffer = _codecInputBuffers[_inIndex];
            ((Buffer) buffer).clear();

            int sampleSize = _tsExtractor.readSampleData(buffer, 0);
            if (sampleSize < 0) {
                // End of segment data; the worker is finished only if this was the last segment,
                // and clearing _buffer makes the next doWork dequeue another.
                _finished = _buffer.isLastSegment();
                _buffer = null;
            } else {
                long presentationTimeUs = _tsExtractor.getSampleTime();

                if (sampleSize > 0)
                    _codec.queueInputBuffer(_inIndex, 0, sampleSize, presentationTimeUs, 0);
                else
                    more = false;

                _tsExtractor.advance();

                _inIndex = -1;
            }
        }
        return more;
    }

    /**
     * Reads the output buffer from the decoder
     */
    private void readOutputBuffer() {
        // Output
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outIndex = _codec.dequeueOutputBuffer(bufferInfo, 10000);
        if (outIndex >= 0) {

            // Presentation time of the start of this output buffer
            long bufferStartTimeUs = bufferInfo.presentationTimeUs - framesToDurationUs(bufferInfo.size / _frameSize);

            // Only the first output buffer after a reset sets the start media time, clamped so it
            // is never negative.
            if (_audioTrackStartMediaTimeUs == -1L) {
                _audioTrackStartMediaTimeUs = Math.max(0, bufferStartTimeUs);
            }

            ByteBuffer buffer = _codecOutputBuffers[outIndex];
            // Copied into an array because the track is written from a byte array; the codec
            // buffer is cleared before it is released.
            byte[] chunk = new byte[bufferInfo.size];
            buffer.get(chunk);
            ((Buffer) buffer).clear();
            if (chunk.length > 0) {
                int bytesWritten = _mAudioTrack.write(chunk, 0, chunk.length);
                _submittedBytes += bytesWritten;
            }

            if (_isMaster) {
                calculateMasterTime();
            }
            _codec.releaseOutputBuffer(outIndex, false);
        } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = _codec.getOutputFormat();
            Log.d(TAG, "New audio format: " + newFormat.toString());
            // The old track is stopped here and released inside createAudioTrack before the new
            // one is built.
            if (_mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                _mAudioTrack.stop();
            }
            createAudioTrack(newFormat);

            onAudioPropertiesChanged(newFormat);
            _frameSize = _channels * 2;
        } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Log.d(TAG, "Output buffers changed");
            _codecOutputBuffers = _codec.getOutputBuffers();
            // Frame size is derived from the last reported channel count: 2 channels of 16-bit PCM
            // give 4 bytes.
            _frameSize = _channels * 2;
        } else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // No output available yet
            Log.d(TAG, "Info try again later message");
        }

        if (_finished) {
            // Notify main thread that audio is finished
            _parent.onPlaybackFinished();
            // reset() clears masterIsReady, so a master sets it again afterwards.
            reset();

            // Reset
            if (_isMaster) {
                _parent.masterIsReady = true;
            }
        }
    }

    private void onAudioPropertiesChanged(MediaFormat audioFormat) {
        try {
            // A missing key keeps the previous channel count and sample rate; the bitrate falls
            // back to 0.
            _channels = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        } catch (Exception e) {
            // Nothing
        }
        try {
            _sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        } catch (Exception e) {
            // Nothing
        }
        int bitrate = 0;
        try {
            bitrate = audioFormat.getInteger(MediaFormat.KEY_BIT_RATE);
        } catch (Exception e) {
            // Nothing
        }
        _parent.onAudioPropertiesChange(_channels, _sampleRate, bitrate);

        // If the audio is running without a video stream, all video properties have changed too
        if (_parent.surface == null && _buffer != null) {
            _parent.onVideoPropertiesChange(-2, -2, -2, _buffer.getBitrateIndex());
        }
    }

    /**
     * Updates {@link #_parent}'s current time, last current time timestamp, and 'master' status
     */
    private void calculateMasterTime() {
        sampleSync();

        long nowUs = System.nanoTime() / 1000;
        long presentationTimeUs;
        // _wasPaused stays true until the next buffer is dequeued, so after a pause the playhead
        // fallback is used even if a timestamp is available.
        if (_audioTimestampSet && !_wasPaused) {
            // Calculate what the current time should be based on the system clock
            // Finds the delta system nanotime between the last timestamp
            long audioTimeToNowUs = nowUs - (_audioTimestampCompat.getNanoTime() / 1000);

            // Converts system time elapsed since the timestamp into frames, e.g. 20000 us at 48000
            // Hz is 960 frames, then adds the timestamp's frame position and converts back to
            // microseconds.
            long framesSinceLastCheck = audioTimeToNowUs * _sampleRate / MICROS_PER_SECOND;
            long frameTimeSinceLastCheckUs = (framesToDurationUs(framesSinceLastCheck + _audioTimestampCompat.getFramePosition()));

            // Offset timstamps to get them on the same time base as the video's presentation time stamps
            presentationTimeUs = frameTimeSinceLastCheckUs + _audioTrackStartMediaTimeUs + _tsExtractor.getBaseSampleTime() *1000 + _timeOffsetForRawAACUs;
        } else {
            // No usable timestamp, fall back to the playhead position
            if (_playheadOffsetCount == 0) {
                //Offset samples weren't acquired. Simply count up based on
                //the playhead position
                presentationTimeUs = getPlayheadPositionUs() + _audioTrackStartMediaTimeUs + _tsExtractor.getBaseSampleTime() * 1000 + _timeOffsetForRawAACUs;
            } else {
                // Using a smoothed version of the offset may be more stable than relying
                //on the PlaybackPosition
                presentationTimeUs = nowUs + _smoothedPlayheadOffsetUs + _audioTrackStartMediaTimeUs + _tsExtractor.getBaseSampleTime() * 1000 + _timeOffsetForRawAACUs;
            }

            //Latency between the real presentation time on our side versus when the
            //PlaybackHeadPosition flips.
            presentationTimeUs -= _audioTrackLatencyUs;

        }

        // Never let the reported time go backwards
        _lastReportedCurrentPositionUs = Math.max(_lastReportedCurrentPositionUs, presentationTimeUs);

        // Save the updated time
        _parent.masterSampleTime = _lastReportedCurrentPositionUs / 1000;
        _parent.masterSampleTimestamp = System.nanoTime() / 1000;

        // Once the playhead has moved the video worker can start rendering
        if (_playheadReady) {
            _parent.masterIsReady = true;
        }
    }

    private void sampleSync() {
        long playbackHeadPositionUs = getPlayheadPositionUs();

        // No point doing anything if the playhead is zero as the clock hasn't started ticking yet
        if (playbackHeadPositionUs == 0) {
            return;
        }
        // The playhead position is now ready
        _playheadReady = true;

        long nowUs = System.nanoTime() / 1000;

        // At most one offset sample every 30 ms; the first one is taken at once because the last
        // sample time starts at 0.
        if (nowUs - _lastPlayheadSampleTimeUs >= MIN_PLAYHEAD_OFFSET_SAMPLE_INTERVAL_US) {
            // The offset is playhead time minus system time, so adding the current system time
            // back later gives an estimated playhead without re-reading the track.
            _playheadOffsets[_nextPlayheadOffsetIndex] = playbackHeadPositionUs - nowUs;
            // Ring index over MAX_PLAYHEAD_OFFSET_COUNT slots; once full, the oldest sample is
            // overwritten and the count stays at 10.
            _nextPlayheadOffsetIndex = (_nextPlayheadOffsetIndex + 1) % MAX_PLAYHEAD_OFFSET_COUNT;
            if (_playheadOffsetCount < MAX_PLAYHEAD_OFFSET_COUNT) {
                _playheadOffsetCount++;
            }
            _lastPlayheadSampleTimeUs = nowUs;
            _smoothedPlayheadOffsetUs = 0;
            // Take the couple of values averaged and create an estimate for the
            // 'proper' playhead position to the most recent system time check
            for (int i = 0; i < _playheadOffsetCount; i++) {
                // Each offset is divided before summing, which keeps the running sum within range
                // but truncates each term; offsets -1000 and -1002 with count 2 give -500 + -501 =
                // -1001. Until the ring fills, only the first _playheadOffsetCount slots hold
                // samples.
                _smoothedPlayheadOffsetUs += _playheadOffsets[i] / _playheadOffsetCount;
            }
        }
        if (nowUs - _lastTimestampSampleTimeUs >= MIN_TIMESTAMP_SAMPLE_INTERVAL_US) {
            // The timestamp is re-read at most every 500 ms; between reads the last accepted
            // timestamp is extrapolated.
            _audioTimestampSet = _audioTimestampCompat.update(_mAudioTrack);
            if (_audioTimestampSet) {
                // Disregard the timestamp if it seems unreasonable
                long timestampUs = _audioTimestampCompat.getNanoTime() / 1000;
                // _audioTrackResumeSystemTimeUs is set when the track is created, so timestamps
                // older than that belong to an earlier track state and are rejected.
                if (timestampUs < _audioTrackResumeSystemTimeUs) {
                    // The timestamp corresponded to data written before the
                    // track was most
                    // recently resumed.
                    _audioTimestampSet = false;
                } else {
                    long systemTimeToAudioTimeUs = Math.abs(timestampUs - nowUs);
                    // A timestamp more than 10 s away from the system clock in either direction is
                    // rejected.
                    if (systemTimeToAudioTimeUs > MAX_AUDIO_TIMESTAMP_OFFSET_US) {
                        // The timestamp is too far from the system clock.
                        _audioTimestampSet = false;
                        Log.w(TAG, "Spurious audio timestamp: " + _audioTimestampCompat.getFramePosition() + ", "
                                + timestampUs + ", " + nowUs);
                    }
                }
            }

            if (_audioTrackGetLatencyMethod != null) {
                try {
                    //AudioTrack.getLatency returns the end of the buffered audio.
                    // So we deduct the duration of the admittedly arbitrary 'buffer size'
                    // to get a more helpful number.
                    _audioTrackLatencyUs = (long) (Integer) _audioTrackGetLatencyMethod.invoke(_mAudioTrack) * 1000 - framesToDurationUs(_bufferSize / _frameSize);

                    //Latency smaller than 0 is invalid.
                    _audioTrackLatencyUs = Math.max(_audioTrackLatencyUs, 0);
                    if (_audioTrackLatencyUs > MAX_AUDIO_TRACK_LATENCY_US) {
                        Log.w(TAG, "Ignoring impossibly large audio latency: " + _audioTrackLatencyUs);
                        _audioTrackLatencyUs = 0;
                    }
                } catch (Exception e) {
                    // The method existed, but doesn't work. Don't try again.
                    _audioTrackGetLatencyMethod = null;
                }
            }

            _lastTimestampSampleTimeUs = nowUs;
        }
    }

    private long framesToDurationUs(long frameCount) {
        // Returns 0 while the sample rate is unknown instead of dividing by zero; 44100 frames at
        // 44100 Hz give 1000000 us.
        if (_sampleRate > 0) {
            return (frameCount * MICROS_PER_SECOND) / _sampleRate;
        }
        return 0;
    }

    private long durationUsToFrames(long durationUs) {
        return durationUs * _sampleRate / MICROS_PER_SECOND;
    }

    private long getPlayheadPositionUs() {
        return framesToDurationUs(getPlaybackHeadPosition());
    }

    /**
     * {@link AudioTrack#getPlaybackHeadPosition()} returns a value intended to be
     * treated as unsigned 32-bit integer, which also wraps around periodically. This method returns the
     * playback head position in frames as a 64-bit integer, and takes into account the wrap around.
     * <br/>
     * This only works as there is a periodic call to this method. If this method hadn't been called for 27 hours,
     * it may have become out of sync by one wrap around.
     */
    private long getPlaybackHeadPosition() {
        // getPlaybackHeadPosition returns a Java int that is meant as unsigned 32 bits, so masking
        // with 0xFFFFFFFFL turns a negative reading such as -1 into 4294967295 instead of a
        // negative frame count.
        long rawPlaybackHeadPosition = _mAudioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
        // A raw value smaller than the previous one counts as one wrap, so this must be called at
        // least once per wrap period or a wrap is missed.
        if (_lastRawPlaybackHeadPosition > rawPlaybackHeadPosition) {
            // The value wrapped around.
            _rawPlaybackHeadWrapCount++;
        }
        _lastRawPlaybackHeadPosition = rawPlaybackHeadPosition;
        // Each wrap adds 2^32 frames; with one wrap and raw 100 the result is 4294967396.
        return rawPlaybackHeadPosition + (_rawPlaybackHeadWrapCount << 32);
    }

    private interface AudioTimestampCompat {

        /**
         * Updates this instance with the latest timestamp from {@code audioTrack}, if available.
         */
        boolean update(AudioTrack audioTrack);

        /** Returns the time according to {@code System.nanoTime()} when the last timestamp was sampled. */
        long getNanoTime();

        /** Returns the position of the frame with the returned nano time, in audio frames. */
        long getFramePosition();

    }

    private static final class AudioTimestampCompatV19 implements AudioTimestampCompat {

        private final AudioTimestamp audioTimestamp;

        public AudioTimestampCompatV19() {
            audioTimestamp = new AudioTimestamp();
        }

        @Override
        public boolean update(AudioTrack audioTrack) {
            return audioTrack.getTimestamp(audioTimestamp);
        }


        @Override
        public long getNanoTime() {
            return audioTimestamp.nanoTime;
        }

        @Override
        public long getFramePosition() {
            return audioTimestamp.framePosition;
        }

    }

    @Override
    public void mute() {
        MuteHelper.mute(_mAudioTrack);
    }

    @Override
    public void unmute() {
        MuteHelper.unmute(_mAudioTrack);
    }

    @Override
    public int getThreadPriority() {
        return Process.THREAD_PRIORITY_URGENT_AUDIO;
    }
}
