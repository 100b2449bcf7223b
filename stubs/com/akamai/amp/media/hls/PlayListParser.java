// Stand-in for the native HLS client's media playlist parser (native code that cannot be had):
// androidx.media3's HlsPlaylistParser reads the playlist; segments get absolute URLs, their
// durations and start positions (seconds) and media sequence numbers.
package com.akamai.amp.media.hls;

import android.net.Uri;

import androidx.media3.common.util.UriUtil;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PlayListParser {
    private final PlayListParser lastPlaylist;
    private final List<MediaSegmentsInfo> items = new ArrayList<>();
    private String contentData;
    private boolean valid;
    private boolean complete;
    private boolean event;
    private int mediaSequence;
    private float duration;

    public PlayListParser() {
        this(null);
    }

    /** @param previous the playlist this one updates, kept as getLastPlaylist() */
    public PlayListParser(PlayListParser previous) {
        lastPlaylist = previous;
    }

    public void load(String baseUrl, String data, Hashtable<String, String> cookies) {
        contentData = data;
        items.clear();
        duration = 0;
        try {
            HlsPlaylist playlist = new HlsPlaylistParser().parse(Uri.parse(baseUrl),
                    new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
            valid = playlist instanceof HlsMediaPlaylist;
            if (!valid)
                return;
            HlsMediaPlaylist media = (HlsMediaPlaylist) playlist;
            mediaSequence = (int) media.mediaSequence;
            complete = media.hasEndTag;
            event = media.playlistType == HlsMediaPlaylist.PLAYLIST_TYPE_EVENT;
            for (int i = 0; i < media.segments.size(); i++) {
                HlsMediaPlaylist.Segment s = media.segments.get(i);
                float seconds = s.durationUs / 1_000_000f;
                items.add(new MediaSegmentsInfo(UriUtil.resolve(baseUrl, s.url), seconds,
                        (int) (s.relativeStartTimeUs / 1_000_000), mediaSequence + i));
                duration += seconds;
            }
        } catch (IOException e) {
            valid = false;
        }
    }

    public List<MediaSegmentsInfo> items() { return items; }
    public String getContentData() { return contentData; }
    public boolean isValid() { return valid; }
    public boolean isComplete() { return complete; }
    public boolean isEvent() { return event; }
    public int getMediaSequence() { return mediaSequence; }
    /** Seconds. */
    public int getDuration() { return Math.round(duration); }
    public PlayListParser getLastPlaylist() { return lastPlaylist; }

    public MediaSegmentsInfo getItemByUrl(String urlKey) {
        for (MediaSegmentsInfo s : items)
            if (s.getUrlKey().equalsIgnoreCase(urlKey))
                return s;
        return null;
    }
}
