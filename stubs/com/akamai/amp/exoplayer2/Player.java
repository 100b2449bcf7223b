// Stand-in for the player engine's Player (outside code): the playback states of androidx.media3's
// Player and the engine's event listener, fed from a media3 Player.Listener by AmpBasePlayer.
package com.akamai.amp.exoplayer2;

import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = androidx.media3.common.Player.STATE_IDLE;
    int STATE_BUFFERING = androidx.media3.common.Player.STATE_BUFFERING;
    int STATE_READY = androidx.media3.common.Player.STATE_READY;
    int STATE_ENDED = androidx.media3.common.Player.STATE_ENDED;

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) { }

        default void onPositionDiscontinuity(int reason) { }

        default void onPlayerError(ExoPlaybackException error) { }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }
    }
}
