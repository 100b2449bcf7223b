package com.akamai.amp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.akamai.amp.media.hls.HlsClient;
import com.akamai.amp.media.hls.VariantItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitrateSelectorTest {

    private static VariantItem video(int bitrate) {
        return new VariantItem(bitrate, 640, 360, "avc1", "mp4a", "main");
    }

    @Test
    public void switchesDownOnLowBandwidthAndBackUpOnlyOnceTheFailedBitrateIsRequestedAgain() {
        VariantItem[] items = {video(1_600_000), video(400_000), new VariantItem(64_000, 0, 0, "", "mp4a", ""), video(800_000)};
        BitrateSelector selector = new BitrateSelector(new HlsClient(null), items, 2_000_000, 0, 1_000_000);
        selector.setManualBitrateSwitching(false);

        // highest video variant under the desired 1 Mbps, in bitrate order (audio-only first)
        assertEquals(800_000, selector.getStartingBitrate());
        assertEquals(2, selector.getCurrentBitrate());

        // under 110% of 800k: down to 400k
        assertTrue(selector.isBitrateSwitchNeeded("s1.ts", 850_000));
        selector.doSwitchBitrate("s1.ts", -1);
        assertEquals(1, selector.getCurrentBitrate());

        // never down onto the audio-only variant
        assertFalse(selector.isBitrateSwitchNeeded("s2.ts", 300_000));

        // 800k failed once: the first request back up is held, the second granted
        assertFalse(selector.isBitrateSwitchNeeded("s3.ts", 1_000_000));
        assertTrue(selector.isBitrateSwitchNeeded("s4.ts", 1_000_000));
        selector.doSwitchBitrate("s4.ts", -1);
        assertEquals(2, selector.getCurrentBitrate());
    }
}
