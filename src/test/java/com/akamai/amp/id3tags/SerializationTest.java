/*
 * Checks Serialization.Deserialize on a fixed record layout: UTF-8 text from the record start, and
 * an 8-byte little-endian time at offset 512. Two records sit at offsets 0 and 520 of one array.
 */
package com.akamai.amp.id3tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializationTest {

    /**
     * Writes the text bytes at start and leaves the rest of the 512-byte text field zero. The time
     * fills bytes start+512 through start+519.
     */
    private static void putRecord(byte[] arr, int start, String text, long time) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, arr, start, t.length);
        ByteBuffer.wrap(arr, start + 512, 8).order(ByteOrder.LITTLE_ENDIAN).putLong(time);
    }

    @Test
    public void recordsGiveTextAndLittleEndianTime() {
        byte[] arr = new byte[1040];
        putRecord(arr, 0, "ad-break é", 1500);
        // An empty text writes no bytes, so this record's text field stays all zero, and the test
        // expects null text rather than an empty string.
        putRecord(arr, 520, "", 3000);

        ID3TagData first = Serialization.Deserialize(arr, 0, "seg1.ts");
        assertEquals("ad-break é", first.getText());
        assertEquals(1500, first.getStartTime());
        assertEquals("seg1.ts", first.getSegmentUrl());

        ID3TagData second = Serialization.Deserialize(arr, 520, "seg1.ts");
        assertNull(second.getText());
        assertEquals(3000, second.getStartTime());
    }
}
