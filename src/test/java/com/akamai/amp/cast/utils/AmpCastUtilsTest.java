/*
 * Builds a Cast caption track and a MediaInfo with AmpCastUtils, wraps them in a MediaQueueItem
 * with extra metadata, and reads back what the queued media carries. The title and the device-ID
 * key from the extra metadata are kept, while other extra keys are dropped. The description is
 * stored in the custom data under "desc". The queue item preloads 20 s ahead.
 */
package com.akamai.amp.cast.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaTrack;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmpCastUtilsTest {

    @Test
    public void mediaInfoCarriesTitleTracksDurationAndExtraMetadata() throws Exception {
        MediaTrack track = AmpCastUtils.buildTrack(1, "text", "captions", "http://127.0.0.1/en.vtt", "text/vtt", "English", "en");
        MediaInfo info = AmpCastUtils.buildMediaInfo("Title", "Sub", "About", "desc", 90,
                "http://127.0.0.1/a.m3u8", "application/x-mpegURL", "http://127.0.0.1/t.png", null,
                Collections.singletonList(track));

        MediaMetadata extra = new MediaMetadata();
        extra.putString("kGCKMetadataNlsKeyDeviceID", "dev-1");
        extra.putString("other", "dropped");
        MediaQueueItem item = AmpCastUtils.createMediaQueueItem(info, extra);

        MediaInfo queued = item.getMedia();
        assertEquals("Title", queued.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("dev-1", queued.getMetadata().getString("kGCKMetadataNlsKeyDeviceID"));
        assertEquals(null, queued.getMetadata().getString("other"));
        // The 90 given to buildMediaInfo becomes a stream duration of 90000, converting seconds to
        // milliseconds.
        assertEquals(90000, queued.getStreamDuration());
        assertEquals("About", queued.getCustomData().getString("desc"));
        assertEquals(MediaTrack.SUBTYPE_CAPTIONS, queued.getMediaTracks().get(0).getSubtype());
        // Cast gives preload time in seconds, so the item starts loading 20 s before it is due.
        assertEquals(20.0, item.getPreloadTime(), 0.0);
    }
}
