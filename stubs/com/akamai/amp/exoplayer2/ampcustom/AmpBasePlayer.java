// Stand-in for the player engine's AmpBasePlayer (outside code): an androidx.media3 ExoPlayer seen
// through the engine's API, with the engine's getCueByPosition addition (the cues shown at a
// position, from the cues the player has reported).
package com.akamai.amp.exoplayer2.ampcustom;

import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.extractor.metadata.id3.CommentFrame;
import androidx.media3.extractor.metadata.id3.PrivFrame;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;

import com.akamai.amp.exoplayer2.ExoPlaybackException;
import com.akamai.amp.exoplayer2.Format;
import com.akamai.amp.exoplayer2.PlaybackParameters;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.Timeline;
import com.akamai.amp.exoplayer2.audio.AudioAttributes;
import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.metadata.id3.Id3Frame;
import com.akamai.amp.exoplayer2.source.MediaSource;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.text.TextOutput;
import com.akamai.amp.exoplayer2.trackselection.TrackSelectionArray;
import com.akamai.amp.exoplayer2.util.EventLogger;
import com.akamai.amp.exoplayer2.video.VideoListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AmpBasePlayer {
    protected final ExoPlayer player;
    private MediaSource mediaSource;
    private final TreeMap<Long, List<Cue>> cuesByPositionMs = new TreeMap<>();
    private final Map<TextOutput, androidx.media3.common.Player.Listener> textListeners = new HashMap<>();

    protected AmpBasePlayer(ExoPlayer player) {
        this.player = player;
        player.addListener(new androidx.media3.common.Player.Listener() {
            @Override
            public void onTimelineChanged(androidx.media3.common.Timeline timeline, int reason) {
                if (mediaSource != null && !timeline.isEmpty())
                    mediaSource.setLive(player.isCurrentMediaItemLive());
            }

            @Override
            public void onCues(CueGroup cueGroup) {
                List<Cue> cues = new ArrayList<>();
                // Only the text of each cue is kept; the engine's Cue also carries layout such as
                // line and position.
                for (androidx.media3.common.text.Cue c : cueGroup.cues)
                    cues.add(new Cue(c.text));
                cuesByPositionMs.put(player.getCurrentPosition(), cues);
            }
        });
    }

    public void addListener(final Player.EventListener listener) {
        if (listener == null)
            return;
        player.addListener(new androidx.media3.common.Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // When the state and play-when-ready change at once, the listener hears two calls
                // here, where the engine sends one onPlayerStateChanged.
                listener.onPlayerStateChanged(player.getPlayWhenReady(), state);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                listener.onPlayerStateChanged(playWhenReady, player.getPlaybackState());
            }

            @Override
            public void onPositionDiscontinuity(androidx.media3.common.Player.PositionInfo oldPosition,
                                                androidx.media3.common.Player.PositionInfo newPosition, int reason) {
                listener.onPositionDiscontinuity(reason);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Only media3 ExoPlaybackExceptions are passed on; any other PlaybackException is
                // dropped here.
                if (error instanceof androidx.media3.exoplayer.ExoPlaybackException)
                    listener.onPlayerError(new ExoPlaybackException((androidx.media3.exoplayer.ExoPlaybackException) error));
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                List<androidx.media3.common.TrackGroup> groups = new ArrayList<>();
                int selected = 0;
                for (Tracks.Group g : tracks.getGroups()) {
                    groups.add(g.getMediaTrackGroup());
                    if (g.isSelected())
                        selected++;
                }
                // The selections arrive only as the count of selected groups, where the engine's
                // TrackSelectionArray holds one selection per renderer.
                listener.onTracksChanged(new TrackGroupArray(new androidx.media3.exoplayer.source.TrackGroupArray(
                        groups.toArray(new androidx.media3.common.TrackGroup[0]))), new TrackSelectionArray(selected));
            }
        });
    }

    public void addVideoListener(final VideoListener listener) {
        player.addListener(new androidx.media3.common.Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize size) {
                // Rotation is fixed at 0 here; the engine passes the video's unapplied rotation in
                // degrees.
                listener.onVideoSizeChanged(size.width, size.height, 0, size.pixelWidthHeightRatio);
            }

            @Override
            public void onRenderedFirstFrame() {
                listener.onRenderedFirstFrame();
            }
        });
    }

    /** ID3 text, comment and private frames become the engine's Id3Frame; other entries null. */
    public void addMetadataOutput(final MetadataOutput output) {
        player.addListener(new androidx.media3.common.Player.Listener() {
            @Override
            public void onMetadata(androidx.media3.common.Metadata metadata) {
                Metadata.Entry[] entries = new Metadata.Entry[metadata.length()];
                for (int i = 0; i < entries.length; i++) {
                    androidx.media3.common.Metadata.Entry e = metadata.get(i);
                    if (e instanceof TextInformationFrame)
                        entries[i] = new Id3Frame(((TextInformationFrame) e).id, ((TextInformationFrame) e).values.get(0));
                    else if (e instanceof CommentFrame)
                        entries[i] = new Id3Frame(((CommentFrame) e).id, ((CommentFrame) e).text);
                    else if (e instanceof PrivFrame)
                        entries[i] = new Id3Frame(((PrivFrame) e).id, new String(((PrivFrame) e).privateData, StandardCharsets.UTF_8));
                }
                output.onMetadata(new Metadata(entries));
            }
        });
    }

    public void addTextOutput(final TextOutput output) {
        if (output == null)
            return;
        androidx.media3.common.Player.Listener listener = new androidx.media3.common.Player.Listener() {
            @Override
            public void onCues(CueGroup cueGroup) {
                List<Cue> cues = new ArrayList<>();
                for (androidx.media3.common.text.Cue c : cueGroup.cues)
                    cues.add(new Cue(c.text));
                output.onCues(cues);
            }
        };
        textListeners.put(output, listener);
        player.addListener(listener);
    }

    public void removeTextOutput(final TextOutput output) {
        androidx.media3.common.Player.Listener listener = textListeners.remove(output);
        if (listener != null)
            player.removeListener(listener);
    }

    public void addAnalyticsListener(EventLogger logger) {
        player.addAnalyticsListener(logger);
    }

    /** The cues last reported at or before the position (ms), or none. */
    public List<Cue> getCueByPosition(long positionMs) {
        Map.Entry<Long, List<Cue>> e = cuesByPositionMs.floorEntry(positionMs);
        return e != null ? e.getValue() : new ArrayList<Cue>();
    }

    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        mediaSource = source;
        cuesByPositionMs.clear();
        // resetState is ignored here; in the engine it also drops the timeline, manifest and track
        // selections.
        player.setMediaSource(source.toMedia3(), resetPosition);
        player.prepare();
    }

    public void setAudioAttributes(AudioAttributes attributes, boolean handleAudioFocus) {
        player.setAudioAttributes(attributes.toMedia3(), handleAudioFocus);
    }

    public void setPlayWhenReady(boolean play) { player.setPlayWhenReady(play); }
    public boolean getPlayWhenReady() { return player.getPlayWhenReady(); }
    public int getPlaybackState() { return player.getPlaybackState(); }
    public void seekTo(long positionMs) { player.seekTo(positionMs); }
    public void seekTo(int windowIndex, long positionMs) { player.seekTo(windowIndex, positionMs); }
    public void seekToDefaultPosition() { player.seekToDefaultPosition(); }
    public int getCurrentWindowIndex() { return player.getCurrentMediaItemIndex(); }
    public int getCurrentPeriodIndex() { return player.getCurrentPeriodIndex(); }
    public long getContentPosition() { return player.getContentPosition(); }
    public long getCurrentPosition() { return player.getCurrentPosition(); }
    public long getBufferedPosition() { return player.getBufferedPosition(); }
    public int getBufferedPercentage() { return player.getBufferedPercentage(); }
    public long getDuration() { return player.getDuration(); }
    public Timeline getCurrentTimeline() { return new Timeline(player.getCurrentTimeline()); }
    public void setVolume(float volume) { player.setVolume(volume); }
    public void setVideoSurface(Surface surface) { player.setVideoSurface(surface); }
    public void setVideoSurfaceHolder(SurfaceHolder holder) { player.setVideoSurfaceHolder(holder); }
    public void release() { player.release(); }

    public Format getVideoFormat() {
        androidx.media3.common.Format f = player.getVideoFormat();
        return f == null ? null : new Format(f);
    }

    public PlaybackParameters getPlaybackParameters() {
        androidx.media3.common.PlaybackParameters p = player.getPlaybackParameters();
        return new PlaybackParameters(p.speed, p.pitch);
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        player.setPlaybackParameters(new androidx.media3.common.PlaybackParameters(parameters.speed, parameters.pitch));
    }
}
