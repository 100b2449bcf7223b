/*
 * Collects ID3 tag data during playback and passes it to registered ID3TagEventListener objects
 * along two paths. When event 1 arrives with raw segment bytes, a native extractor on an AsyncTask
 * parses them into 520-byte records, Serialization decodes each record, and the results are stored
 * by segment URL under mLock. Event 2 later reports a segment URL and an offset in milliseconds.
 * It is posted to a Handler, which takes the stored tags whose start time rounds to the same
 * second, removes them and notifies listeners. Metadata that arrives through onMetadata is never
 * stored and goes to listeners at once.
 */
package com.akamai.amp.id3tags;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.metadata.id3.Id3Frame;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.ISegmentInfoListener;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.VideoPlayerViewExo;
import com.akamai.amp.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ID3TagExtractorMessageHandler implements IPlayerEventsListener, ISegmentInfoListener, MetadataOutput {

    public static final String VERSION = "9.3.0";

    public static final String LOG_TAG = ID3TagExtractorMessageHandler.class.getSimpleName();

    private final String TAG = "ID3TagExtractor";
    /**
     * Created on first use by the extraction task and reused for every later segment.
     */
    private NativeID3TagExtractor mNativeID3TagExtractor = null;
    private VideoPlayerView mVideoPlayerView = null;
    /**
     * Guards both tag lists, which the background task fills while the handler and
     * getId3TagsByPosition read them.
     */
    private Object mLock = new Object();
    private List<ID3TagEventListener> mListeners = new ArrayList<>();
    /**
     * Tags still waiting to be delivered. Each one is removed once it matches a segment offset, so
     * this path reports it at most once.
     */
    private List<ID3TagData> mID3Tags = new ArrayList<>();
    /**
     * Holds the same tags as mID3Tags but is never pruned here, so getId3TagsByPosition can still
     * find tags after they have been delivered.
     */
    private List<ID3TagData> mID3TagsRenderTime = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object. Only message 2 does any work; every other event ID is ignored.
     */
    private Handler mCommandsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (2 == msg.what) {
                Bundle bundle = msg.getData();
                String segmentUrl = bundle.getString("url");
                int positionInSegment = bundle.getInt("offset");

                VideoPlayerView playerView = mVideoPlayerView;
                if (null == playerView) {
                    return;
                }
                Log.i("SEGMENT", "PP: " + playerView.getCurrentStreamPositionMS() + "offset: " + positionInSegment);
                extractSubtitleDataForSegmentOffset(segmentUrl, positionInSegment);
            }
        }
    };

    public ID3TagExtractorMessageHandler() {
        Utils.checkModuleVersion(LOG_TAG, VERSION);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        // Tags from this path have start time 0, an empty segment URL and no raw bytes, and they
        // are not stored, so getId3TagsByPosition never returns them.
        ID3TagData id3TagData = convert(metadata);
        notifyListeners(id3TagData);
    }

    private ID3TagData convert(Metadata metadata) {
        String text = getTxxxText(metadata);
        byte[] data = new byte[0];
        return new ID3TagData(text, 0, "", data, metadata);
    }

    /**
     * Returns the value of the first Id3Frame entry and skips null entries. A null Metadata, or
     * one with no Id3Frame, gives an empty string.
     */
    private String getTxxxText(Metadata metadata) {
        String text = "";
        for (int i = 0; metadata != null && i < metadata.length(); ++i) {
            Metadata.Entry metadataEntry = metadata.get(i);
            if (metadataEntry == null) {
                Log.e(TAG, "NULL Metadata.Entry found");
                continue;
            }
            if (metadataEntry instanceof Id3Frame) {
                return ((Id3Frame) metadataEntry).getValue();
            }
        }
        return text;
    }

    @Override
    public boolean onPlayerEvent(int eventID) {
        // Posts the ID as an empty message, and the handler does nothing with it because it is not
        // 2.
        return mCommandsHandler.sendEmptyMessage(eventID);
    }

    @Override
    public boolean onPlayerExtendedEvent(int eventID, int eventType, int eventValue) {
        return mCommandsHandler.sendEmptyMessage(eventID);
    }

    @Override
    public boolean onPlayerExtendedEvent(int eventID, String segmentUrl, byte[] data) {
        // Only event 1 with non-null bytes is parsed; any other call returns true without doing
        // anything.
        if (null != data && 1 == eventID) {
            ID3TagExtractorTask task = new ID3TagExtractorTask(segmentUrl);
            try {
                // get() blocks until doInBackground has stored every record, so the tags exist
                // before this returns. An interrupt or a failure inside the task makes the method
                // return false.
                task.execute(data).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return false;
            }

        }
        return true;
    }

    /**
     * Adds event listener
     * @param listener ID3TagEventListener implementation.
     */
    public void addEventListener(ID3TagEventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Removes event listener
     * @param listener ID3TagEventListener implementation, which previously was added.
     */
    public void removeEventListener(ID3TagEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Sets video player view instance. Needed for working get current position
     * of stream method.
     *
     * @param videoPlayerView VideoPlayerView object
     */
    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        mVideoPlayerView = videoPlayerView;
        // Registers this object for segment info, player events and, on the Exo view, ID3
        // metadata. Passing null only clears the field.
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setSegmentInfoListener(this);
            mVideoPlayerView.addEventsListener(this);
            if (mVideoPlayerView instanceof VideoPlayerViewExo) {
                ((VideoPlayerViewExo) mVideoPlayerView).setID3MetadataListener(this);
            }
        }
    }

    @Override
    public boolean onPlayerExtendedEvent(int eventID, String info, int offset) {
        // Packs the segment URL and offset into a Bundle so the handler can match stored tags on
        // its own thread.
        if (eventID == 2) {
            Message msg = android.os.Message.obtain(null, 2);
            Bundle bundle = new Bundle();
            bundle.putString("url", info);
            bundle.putInt("offset", offset);
            msg.setData(bundle);
            return mCommandsHandler.sendMessage(msg);
        }
        else {
            return mCommandsHandler.sendEmptyMessage(eventID);
        }
    }

    private void extractSubtitleDataForSegmentOffset(String segmentUrl, int offset) {
        if (null == mVideoPlayerView) {
            return;
        }

        // Only tags with non-empty text are reported; Serialization turns empty text into null.
        for (ID3TagData id3TagData : getTextForPosition(segmentUrl, offset)) {
            if (id3TagData.getText() != null && !id3TagData.getText().equals("")) {
                Log.d(TAG, id3TagData.getText() + "  //for position segment " + offset);
                notifyListeners(id3TagData);

            }
        }
    }

    private void notifyListeners(ID3TagData id3TagData) {
        for (ID3TagEventListener listener : mListeners) {
            listener.onFoundID3TagData(id3TagData);
        }
    }

    /**
     * Rounds to the nearest second, with halves going up: 2500 ms gives 3 and 2499 ms gives 2.
     */
    private int millisToSeconds(int value) {
        return roundUp(value / 1000.0);
    }

    private ArrayList<ID3TagData> getTextForPosition(String segmentUrl, int segmentOffset) {
        int resultOffsetSeconds;
        ArrayList<ID3TagData> matchingTags = new ArrayList<>();
        synchronized (mLock) {
            if (mID3Tags.size() > 0) {
                for (ID3TagData data : mID3Tags) {
                    if (data.getSegmentUrl().equals(segmentUrl)) {
                        // Both the start time and the offset are rounded to whole seconds, so a
                        // tag at 4600 ms matches any offset from 4500 to 5499 ms.
                        int iterationOffsetSeconds = millisToSeconds((int) data.getStartTime());
                        resultOffsetSeconds = millisToSeconds(segmentOffset);

                        if (iterationOffsetSeconds == resultOffsetSeconds) {
                            Log.i("TIMING-ID3", "ST: " + data.getStartTime() + ", P: " + segmentOffset + " RST: " + iterationOffsetSeconds + ", RP: " + resultOffsetSeconds + ", PP: " + mVideoPlayerView.getCurrentStreamPositionMS());
                            matchingTags.add(data);
                        }
                    }
                }
                // Removal happens after the loop, because removing inside the for-each would throw
                // ConcurrentModificationException.
                for (ID3TagData deleteVictim : matchingTags) {
                    mID3Tags.remove(deleteVictim);
                }

            }
        }


        return matchingTags;
    }

    /**
     * A new instance is made for each segment, because an AsyncTask can be executed only once.
     */
    class ID3TagExtractorTask extends AsyncTask<byte[], Object, Void> {

        private String mSegmentUrl;

        ID3TagExtractorTask(String segmentUrl) {
            mSegmentUrl = segmentUrl;
        }

        @Override
        protected Void doInBackground(byte[]... inputData) {
            Log.d(TAG, "Start extraction task. Length: " + inputData[0].length);
            ByteBuffer buffer = ByteBuffer.allocateDirect(inputData[0].length);
            buffer.put(inputData[0]);
            final byte[] result = getNativeID3TagExtractor().parse(buffer);
            buffer.clear();

            Log.d(TAG, "Parsed data size: "+result.length);

            // Each record is 520 bytes: 512 bytes of zero-padded UTF-8 text followed by an 8-byte
            // little-endian start time, which is the layout Serialization.Deserialize reads. A
            // record that fails to decode is logged and skipped.
            for (int i = 0; i < result.length; i+=520){
              try {
                ID3TagData data = Serialization.Deserialize(result, i, mSegmentUrl);

                synchronized (mLock) {
                  mID3Tags.add(data);
                  mID3TagsRenderTime.add(data);
                }
              } catch (IllegalArgumentException e) {
                  Log.e(TAG, "Detected error on deserialization ID3 tag data: " + e.getMessage());
              }
            }

            return null;
        }

        private NativeID3TagExtractor getNativeID3TagExtractor() {
            if (null == mNativeID3TagExtractor) {
                mNativeID3TagExtractor = new NativeID3TagExtractor();
            }
            return mNativeID3TagExtractor;
        }

        @Override
        protected void onPostExecute(Void param) {
            Log.d(TAG, "Finished ID3 tag extraction task");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Starting ID3 tag extraction task....");
        }
    }

    /**
     * Searches the never-pruned list and truncates start times to whole seconds instead of
     * rounding them. For example, a tag at 4600 ms matches position 4 here but second 5 on the
     * segment-offset path.
     */
    public List<ID3TagData> getId3TagsByPosition(int positionSeconds) {
        List<ID3TagData> result = new ArrayList<>();
        synchronized (mLock) {
            for (ID3TagData data : mID3TagsRenderTime) {
                if (positionSeconds == (int)data.getStartTime() / 1000) {
                    result.add(data);
                }
            }
        }

        return result;
    }

    /**
     * Rounds to the nearest integer with halves going up: 2.5 gives 3, while 2.4 gives 2 because 3
     * - 2.4 = 0.6 is more than 2.4 - 2 = 0.4.
     */
    public static int roundUp(double d) {
        int i = (int) d;
        
        return ((i + 1) - d) <= (d - i) ? i + 1 : i;
    }
}
