/*
 * Drives VideoPlayerContainer inside an activity through its entry points: inline config, feed and
 * media JSON, a bare URL, a connectivity change, request headers and posters. A Recorder callback
 * collects ready resources, error types and player-creation counts. Each test asserts on those
 * lists and on the player the container built. Several tests expect playback to stop at the
 * licence check with ERROR_LICENSE and event 4, on the default engine and on other engines.
 */
package com.akamai.amp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.media.exowrapper2.DataSourceBuilder;
import com.akamai.amp.media.exowrapper2.drm.DrmScheme;
import com.akamai.amp.poster.Poster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerContainerTest {

    /**
     * Holds plain lists that the tests read as soon as each container call returns, so the
     * assertions expect callbacks to be delivered before those calls return.
     */
    private static class Recorder implements VideoPlayerContainer.VideoPlayerContainerCallback {
        final List<MediaResource> ready = new ArrayList<>();
        final List<ErrorType> errors = new ArrayList<>();
        int created;

        @Override public void onResourceReady(MediaResource resource) { ready.add(resource); }
        @Override public void onResourceError(ErrorType errorType, Exception e) { errors.add(errorType); }
        @Override public void onVideoPlayerCreated() { created++; }
    }

    /**
     * Sets up the activity and makes the container its content view before adding the recorder, so
     * callbacks raised by later calls are recorded.
     */
    private VideoPlayerContainer newContainer(Recorder recorder) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerContainer container = new VideoPlayerContainer(activity);
        activity.setContentView(container);
        container.addVideoPlayerContainerCallback(recorder);
        return container;
    }

    @Test
    public void mediaFromLocalConfigIsReadyOnTheExoEngineWithHlsPreferred() {
        Recorder recorder = new Recorder();
        VideoPlayerContainer container = newContainer(recorder);
        // There are two sources, the mp4 listed first and the HLS playlist second. The test
        // expects the m3u8 to be chosen, so list order alone does not decide the source. The
        // widevine entry under keys is expected to select DrmScheme.WIDEVINE and supply the
        // licence URL.
        container.setConfigData("{\"media\":{\"title\":\"Evening news\",\"duration\":90,"
                + "\"metadata\":{\"show\":\"news\"},"
                + "\"source\":[{\"src\":\"http://127.0.0.1/a.mp4\",\"type\":\"video/mp4\"},"
                + "{\"src\":\"http://127.0.0.1/a.m3u8\",\"type\":\"application/x-mpegURL\"}],"
                + "\"keys\":{\"widevine\":\"http://127.0.0.1/license\"}}}");

        container.setMediaFromConfig();

        assertEquals(1, recorder.ready.size());
        MediaResource res = recorder.ready.get(0);
        assertEquals("Evening news", res.getTitle());
        assertEquals("http://127.0.0.1/a.m3u8", res.getUrl());
        assertEquals(90, res.getDuration());
        assertEquals("news", res.getMetadata().optString("show"));
        assertEquals(DrmScheme.WIDEVINE, res.getSelectedScheme());
        assertEquals("http://127.0.0.1/license", res.getDRMKey(DrmScheme.WIDEVINE).getLicenseURL());
        assertEquals(1, recorder.created);
        assertEquals(VideoPlayerContainer.MODE_EXO, container.getMode());
        assertTrue(container.getVideoPlayer() instanceof VideoPlayerViewExo);
        assertTrue(recorder.errors.isEmpty());
    }

    @Test
    public void feedDataGivesTheResourceAndAFeedWithoutSourcesGivesNone() {
        Recorder recorder = new Recorder();
        VideoPlayerContainer container = newContainer(recorder);

        // The first feed has a url and the second has only a title. Exactly one ready call is
        // expected, so a feed without a url yields no resource.
        container.setFeedData("{\"title\":\"Clip\",\"guid\":\"c-1\",\"url\":\"http://127.0.0.1/clip.mp4\",\"temporalType\":\"vod\"}");
        container.setFeedData("{\"title\":\"No url\"}");

        assertEquals(1, recorder.ready.size());
        assertEquals("Clip", recorder.ready.get(0).getTitle());
        assertEquals("c-1", recorder.ready.get(0).getGuid());
        assertEquals("http://127.0.0.1/clip.mp4", recorder.ready.get(0).getUrl());
    }

    @Test
    public void mediaWithoutAPlayableSourceIsAnErrorAndNotPrepared() {
        Recorder recorder = new Recorder();
        VideoPlayerContainer container = newContainer(recorder);

        // The only source is audio/ogg. The test expects one VIDEO_PLAYER_CONTAINER_ERROR, no
        // ready resource and no player view.
        container.setMediaData("{\"media\":{\"title\":\"Audio\",\"source\":[{\"src\":\"http://127.0.0.1/a.ogg\",\"type\":\"audio/ogg\"}]}}");

        assertEquals(1, recorder.errors.size());
        assertEquals(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, recorder.errors.get(0));
        assertTrue(recorder.ready.isEmpty());
        assertFalse(container.isVideoPlayerViewAvailable());
    }

    @Test
    public void theLicenceCheckRefusesPlaybackOnEveryEngine() {
        Recorder recorder = new Recorder();
        VideoPlayerContainer container = newContainer(recorder);
        // The test reads recorder.ready right after this call, so prepareResource is expected to
        // report the resource before it returns.
        container.prepareResource("http://127.0.0.1/a.m3u8");
        final List<Integer> events = new ArrayList<>();
        VideoPlayerView exo = container.getVideoPlayer();
        exo.addEventsListener(new IPlayerEventsListener() {
            @Override public boolean onPlayerEvent(int eventID) { events.add(eventID); return true; }
            @Override public boolean onPlayerExtendedEvent(int eventID, int p1, int p2) { return true; }
        });

        // The checks below expect the licence error code, event 4 among the events, STATE_ENDED
        // and not playing.
        exo.play(recorder.ready.get(0), 0);

        assertEquals(VideoPlayerView.ERROR_LICENSE, exo.getLastErrorCode());
        assertTrue(events.contains(4));
        // no engine player was built
        assertEquals(Player.STATE_ENDED, ((VideoPlayerViewExo) exo).getPlaybackState());
        assertFalse(exo.isPlaying());

        // a key in the manifest is no licence either
        Context app = container.getContext().getApplicationContext();
        // Puts a key under LICENSE_META_DATA in the app's package metadata for a LicenseManager
        // built on the app context. The test still expects ERROR_LICENSE and a log line under the
        // LicenseManager tag.
        android.os.Bundle meta = new android.os.Bundle();
        meta.putString(com.akamai.amp.utils.LicenseManager.LICENSE_META_DATA, "some-key");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        VideoPlayerView nativeBasic = new VideoPlayerViewNativeBasic(container.getContext(), new com.akamai.amp.utils.LicenseManager(app));
        nativeBasic.play(recorder.ready.get(0), 0);
        assertEquals(VideoPlayerView.ERROR_LICENSE, nativeBasic.getLastErrorCode());
        // Only the last log entry for the tag is checked, so earlier lines logged during this test
        // do not affect the check.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LicenseManager");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("The AMP licence key could not be verified"));

        Recorder second = new Recorder();
        VideoPlayerContainer legacy = newContainer(second);
        // The default mode is set before prepareResource, and the next assertion expects the
        // player built afterwards to be a VideoPlayerViewHardwareAdvanced.
        legacy.setDefaultMode(VideoPlayerContainer.MODE_HARDWARE_ADVANCED);
        legacy.prepareResource("http://127.0.0.1/b.m3u8");
        VideoPlayerView hardwareAdvanced = legacy.getVideoPlayer();
        assertTrue(hardwareAdvanced instanceof VideoPlayerViewHardwareAdvanced);
        hardwareAdvanced.play(second.ready.get(0), 0);
        assertEquals(VideoPlayerView.ERROR_LICENSE, hardwareAdvanced.getLastErrorCode());
    }

    @Test
    public void reconnectingPreparesTheExoPlaybackAgainBehindTheLicenceCheck() {
        Recorder recorder = new Recorder();
        VideoPlayerContainer container = newContainer(recorder);
        container.prepareResource("http://127.0.0.1/a.m3u8");
        final List<Integer> events = new ArrayList<>();
        container.getVideoPlayer().addEventsListener(new IPlayerEventsListener() {
            @Override public boolean onPlayerEvent(int eventID) { events.add(eventID); return true; }
            @Override public boolean onPlayerExtendedEvent(int eventID, int p1, int p2) { return true; }
        });
        // Auto recovery is turned on after the listener is attached, so any replay it starts is
        // captured in events.
        container.enableAutoRecovery();
        Context app = container.getContext().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The first broadcast has no active network, and no event is expected, so losing the
        // connection alone starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        // A connected Wi-Fi network then yields exactly one event, 4, together with the licence
        // error: the replay is attempted and refused.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals(4, (int) events.get(0));
        assertEquals(VideoPlayerView.ERROR_LICENSE, container.getVideoPlayer().getLastErrorCode());
    }

    @Test
    public void aMediaDrmKeyIsReadUnderATurkishLocale() {
        // Under the Turkish locale, case mapping of i differs, so reading the widevine key must
        // still give DrmScheme.WIDEVINE. The finally block restores the previous locale for other
        // tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Recorder recorder = new Recorder();
            VideoPlayerContainer container = newContainer(recorder);

            container.setMediaData("{\"media\":{\"title\":\"Film\",\"source\":[{\"src\":\"http://127.0.0.1/f.m3u8\","
                    + "\"type\":\"application/x-mpegURL\"}],\"keys\":{\"widevine\":\"http://127.0.0.1/license\"}}}");

            assertEquals(DrmScheme.WIDEVINE, recorder.ready.get(0).getSelectedScheme());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void requestHeadersStayForEveryDataSourceBuilt() {
        VideoPlayerContainer container = newContainer(new Recorder());
        // Saves the shared AMPPreSettings headers so the finally block can restore them and later
        // tests see them unchanged.
        HashMap<String, String> before = AMPPreSettings.getPreSettingsInstance().getHttpHeaders();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t");
        container.setRequestHeaders(headers);
        try {
            // Builds the factory twice. The header is expected to remain after both builds, so
            // building must not consume the headers.
            DataSourceBuilder.buildHttpDataSourceFactory();
            DataSourceBuilder.buildHttpDataSourceFactory();

            assertEquals("t", AMPPreSettings.getPreSettingsInstance().getHttpHeaders().get("X-Token"));
        } finally {
            container.setRequestHeaders(before);
        }
    }

    @Test
    public void aSecondPosterReplacesTheFirst() {
        VideoPlayerContainer container = newContainer(new Recorder());

        container.loadPoster("http://127.0.0.1/one.png");
        container.loadPoster("http://127.0.0.1/two.png");

        // Counts only direct children of the container, and expects one Poster after two loads.
        int posters = 0;
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof Poster)
                posters++;
        assertEquals(1, posters);
    }
}
