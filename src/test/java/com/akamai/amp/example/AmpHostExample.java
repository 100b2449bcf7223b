/*
 * Runs a host flow end to end. An HTTP server on a loopback port serves a config, the feed that
 * config points at, and a playlist. A player container inside an activity is told to load the
 * config and then its feed. Every container callback appends a line to one report list, which is
 * printed once a resource arrives or ten seconds pass. The onResourceReady callback attaches an
 * events listener and asks the player to play, and the test then expects the licence error code.
 */
package com.akamai.amp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host's part: an Activity shows a VideoPlayerContainer, which loads its config and then the
 * feed the config names from a small server on 127.0.0.1, and prints what the container reports.
 * Run: bash build-tools/build.sh -Dtest=AmpHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AmpHostExample {

    /**
     * Answers every request under path with status 200 and the body as UTF-8. The length sent is
     * the byte count rather than the character count, so non-ASCII bodies are framed correctly.
     */
    private static void serve(HttpServer server, String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port. base is built from the bound address, so the
        // URLs written into the config and feed point back at this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The config's feed.url names the second context, so the container has to fetch the config
        // first and then the feed.
        serve(server, "/config.json", "{\"feed\":{\"url\":\"" + base + "/feed.json\"},\"params\":{\"site\":\"example\"}}");
        serve(server, "/feed.json", "{\"title\":\"Loopback channel\",\"guid\":\"ch-1\",\"temporalType\":\"live\","
                + "\"url\":\"" + base + "/live/index.m3u8\",\"metadata\":{\"channel\":\"one\"}}");
        serve(server, "/live/index.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nseg0.ts\n");
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final VideoPlayerContainer container = new VideoPlayerContainer(activity);
            activity.setContentView(container);

            final List<String> report = new ArrayList<>();
            // A one-slot array lets the anonymous callback store the resource and lets the polling
            // loop below read it.
            final MediaResource[] ready = new MediaResource[1];
            container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
                @Override
                public void onVideoPlayerCreated() {
                    report.add("player created, mode " + container.getMode());
                }

                @Override
                public void onResourceReady(MediaResource resource) {
                    ready[0] = resource;
                    report.add("resource ready: \"" + resource.getTitle() + "\" " + resource.getUrl()
                            + " (guid " + FeedPath.of(resource) + ")");
                    VideoPlayerView player = container.getVideoPlayer();
                    player.addEventsListener(new IPlayerEventsListener() {
                        @Override
                        public boolean onPlayerEvent(int eventID) {
                            report.add("player event " + eventID);
                            return true;
                        }

                        @Override
                        public boolean onPlayerExtendedEvent(int eventID, int param1, int param2) {
                            return true;
                        }
                    });
                    player.play(resource);
                    // This line runs right after play, so it records the error code and playing
                    // state before any later looper turn.
                    report.add("play asked: error code " + player.getLastErrorCode() + ", playing " + player.isPlaying());
                }

                @Override
                public void onResourceError(ErrorType errorType, Exception e) {
                    report.add("resource error " + errorType + " " + e);
                }
            });

            // The config is set before setFeedURLFromConfig is called, so the feed step has a
            // config to read.
            container.setConfig(base + "/config.json");
            container.setFeedURLFromConfig();

            // Polls for up to 10 s. Each pass runs pending main-looper tasks, where the callbacks
            // are delivered, then sleeps 20 ms so the server threads can answer.
            long end = System.currentTimeMillis() + 10_000;
            while (ready[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            for (String line : report)
                System.out.println("[amp example] " + line);

            // The assertions come after the report is printed, so the report is visible even when
            // they fail.
            assertNotNull("the container reported no resource", ready[0]);
            assertEquals(base + "/live/index.m3u8", ready[0].getUrl());
            assertEquals(VideoPlayerView.ERROR_LICENSE, container.getVideoPlayer().getLastErrorCode());
        } finally {
            // stop(0) closes the server at once, whether the test passed or failed.
            server.stop(0);
        }
    }

    /** The feed value the config's templates would see as #{media.guid}. */
    private static final class FeedPath {
        static String of(MediaResource res) {
            // Expands two templates against one resource. For the served feed this gives ch-1/one:
            // the guid, then the channel from the metadata.
            return com.akamai.amp.config.js.JsEvaluator.evaluateVariable(null, res, "#{media.guid}/#{media.metadata.channel}");
        }
    }
}
