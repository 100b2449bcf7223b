// Stand-in for the SDK's MediaCodec-based native decoder (native code that cannot be had): see
// UnloadedCodecHelper. A class of its own, as the engine tells the decoders apart by type.
package com.akamai.amp.media;

public class MediaCodecHelper extends UnloadedCodecHelper {
}
