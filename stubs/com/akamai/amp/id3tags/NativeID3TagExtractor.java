// Stand-in for the SDK's native ID3 tag extractor (native code that cannot be had). The native
// parser returns 520-byte records (512 bytes of text, 8 bytes of time); this stand-in finds no
// tags and returns none.
package com.akamai.amp.id3tags;

import java.nio.ByteBuffer;

public class NativeID3TagExtractor {
    public byte[] parse(ByteBuffer segment) {
        return new byte[0];
    }
}
