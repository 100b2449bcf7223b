/*
 * Checks that each onMetadata call reaches a registered listener exactly once, carrying the text
 * of the first Id3Frame in the Metadata. An empty Metadata still produces a call, with empty text.
 */
package com.akamai.amp.id3tags;

import static org.junit.Assert.assertEquals;

import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.metadata.id3.Id3Frame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ID3TagExtractorMessageHandlerTest {

    @Test
    public void engineMetadataReachesListenersAsTheFirstId3FrameText() {
        ID3TagExtractorMessageHandler handler = new ID3TagExtractorMessageHandler();
        final List<String> texts = new ArrayList<>();
        handler.addEventListener(new ID3TagEventListener() {
            @Override
            public void onFoundID3TagData(ID3TagData data) {
                texts.add(data.getText());
            }
        });

        // A null entry comes first, then two frames. The expected text ad-start shows that the
        // null is passed over and the TIT2 frame is not used.
        handler.onMetadata(new Metadata(null, new Id3Frame("TXXX", "ad-start"), new Id3Frame("TIT2", "title")));
        handler.onMetadata(new Metadata());

        assertEquals(2, texts.size());
        assertEquals("ad-start", texts.get(0));
        assertEquals("", texts.get(1));
    }
}
