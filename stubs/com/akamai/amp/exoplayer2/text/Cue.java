// Stand-in for the player engine's Cue (outside code): the text of androidx.media3's Cue.
package com.akamai.amp.exoplayer2.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
