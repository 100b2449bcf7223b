// Stand-in for the SDK's OMX/native MediaPlayer decoder (native code that cannot be had): see
// UnloadedCodecHelper. A class of its own, as the engine tells the decoders apart by type.
package com.akamai.amp.media;

public class NativeMediaPlayerHelper extends UnloadedCodecHelper {
}
