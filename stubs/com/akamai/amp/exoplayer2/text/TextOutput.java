// Stand-in for the player engine's TextOutput (outside code).
package com.akamai.amp.exoplayer2.text;

import java.util.List;

public interface TextOutput {
    void onCues(List<Cue> cues);
}
