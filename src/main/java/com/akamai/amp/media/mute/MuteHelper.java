/*
 * Keeps one static mute flag for the whole process and applies it to MediaPlayer, AudioTrack,
 * IMuteable or AmpBasePlayer outputs by setting the volume to 0 or 1. Each mute or unmute updates
 * the flag even when the player is null. A player created later picks the state up through
 * setCurrentMuteState, and while muted, trySetVolume leaves players silent.
 */
package com.akamai.amp.media.mute;

import android.media.AudioTrack;
import android.media.MediaPlayer;

import com.akamai.amp.exoplayer2.ampcustom.AmpBasePlayer;

/**
 * Keeps the SDK-wide mute state and applies it to each kind of player output. A player created
 * later takes the state through setCurrentMuteState.
 */
public class MuteHelper {
    private static boolean muted;

    /**
     * Delegates to the object's own mute or unmute, which in the native view calls back into this
     * class and writes the same flag value again.
     */
    public static void setCurrentMuteState(IMuteable muteable) {
        if (muted)
            muteable.mute();
        else
            muteable.unmute();
    }

    public static void mute(MediaPlayer player) {
        muted = true;
        // With a null player only the flag changes, for example when muting before any player
        // exists.
        if (player != null)
            player.setVolume(0f, 0f);
    }

    public static void unmute(MediaPlayer player) {
        muted = false;
        if (player != null)
            player.setVolume(1f, 1f);
    }

    public static void mute(AudioTrack track) {
        muted = true;
        if (track != null)
            track.setVolume(0f);
    }

    public static void unmute(AudioTrack track) {
        muted = false;
        if (track != null)
            track.setVolume(1f);
    }

    public static void mute(IMuteable muteable) {
        muted = true;
        if (muteable != null)
            muteable.mute();
    }

    public static void unmute(IMuteable muteable) {
        muted = false;
        if (muteable != null)
            muteable.unmute();
    }

    public static void mute(AmpBasePlayer player) {
        muted = true;
        if (player != null)
            player.setVolume(0f);
    }

    public static void unmute(AmpBasePlayer player) {
        muted = false;
        if (player != null)
            player.setVolume(1f);
    }

    /** Sets the volume unless the SDK is muted. */
    public static void trySetVolume(AmpBasePlayer player, float volume) {
        // While muted the requested volume is dropped, not stored, so after unmute the player is
        // at 1, not at this value.
        if (player != null && !muted)
            player.setVolume(volume);
    }
}
