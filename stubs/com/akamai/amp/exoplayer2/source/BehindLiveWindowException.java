// Stand-in for the player engine's BehindLiveWindowException (outside code): playback fell behind
// the live window.
package com.akamai.amp.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
