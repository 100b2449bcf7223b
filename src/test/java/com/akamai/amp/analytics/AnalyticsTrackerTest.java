/*
 * Subclasses AnalyticsTracker with an empty data type and a tracker that records the errors it
 * receives. The tracker is built on a VideoPlayerView taken from a VideoPlayerContainer, and
 * building it is all this test does before the view reports errors to it. Playing a resource makes
 * the view report a license error, which the tracker must receive once as a formatted string. A
 * tracker expecting version 9.3.0 is accepted, while one expecting 9.2.0 must throw
 * IllegalStateException.
 */
package com.akamai.amp.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    static class Data implements AnalyticsTrackerData { }

    static class Tracker extends AnalyticsTracker<Data> {
        final List<String> errors = new ArrayList<>();

        Tracker(VideoPlayerView view, String expectedVersion) {
            super(view, new Data(), "test-tracker", expectedVersion);
        }

        @Override public void init() { }
        @Override public String getExternalLibVersion() { return "1"; }
        @Override public void trackError(String errorStr) { errors.add(errorStr); }
    }

    @Test
    public void trackerReportsThePlayersErrorAndRefusesAnotherSdkVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerContainer container = new VideoPlayerContainer(activity);
        container.prepareResource("http://127.0.0.1/a.m3u8");
        VideoPlayerView view = container.getVideoPlayer();
        Tracker tracker = new Tracker(view, "9.3.0");

        view.play(new MediaResource("http://127.0.0.1/a.m3u8", null), 0);

        assertEquals(1, tracker.errors.size());
        // The message pairs the view's ERROR_LICENSE code with the last HTTP code, here 0.
        assertEquals("Error code: " + VideoPlayerView.ERROR_LICENSE + ", last HTTP code: 0", tracker.errors.get(0));

        try {
            // Only the expected SDK version differs from the first tracker, so the rejection comes
            // from that version check.
            new Tracker(view, "9.2.0");
            fail("a tracker built for another SDK version was accepted");
        } catch (IllegalStateException expected) {
        }
    }
}
