package com.npaw.analytics.video.player;

import com.npaw.analytics.video.VideoAdapter;
import com.npaw.analytics.video.base.BaseAdapter;
import com.npaw.analytics.video.base.BaseAdapterEventListener;
import java.util.Collections;
import java.util.Map;

/**
 * The base of a player's adapter: it turns the player's events into the view's. A start inits the
 * view; the join tells the listeners that the playback started.
 */
public abstract class PlayerAdapter<T> extends BaseAdapter<T> {

    private volatile boolean sendStopAfterAdBreakStop = false;

    public PlayerAdapter(T player, PlayerInfo playerInfo) {
        super(player);
    }

    public boolean getSendStopAfterAdBreakStop() { return sendStopAfterAdBreakStop; }
    public void setSendStopAfterAdBreakStop(boolean value) { sendStopAfterAdBreakStop = value; }

    /** Values of the adapter sent with pings when they change. */
    public Map<String, String> getAdapterEntities() { return Collections.emptyMap(); }

    /** Whether the view is in an ad break. */
    public boolean isPlayingAd() {
        VideoAdapter adapter = getVideoAdapter();
        return adapter != null && adapter.getFlagsState().isAdBreakStarted();
    }

    /** Whether the host reports ads itself through the ad adapter. */
    public boolean isCustomAdManagementEnabled() { return false; }

    /** Whether every ad the host expects has been played. */
    public boolean allAdsCompleted() { return true; }

    /** The playback ended while ads remain: the stop is sent after the ad break stops. */
    public void fireStopAfterAdBreakStop() {
        sendStopAfterAdBreakStop = true;
    }

    public String getAdResource() { return null; }

    /** A named event of the view with its dimensions and values. */
    public void fireEvent(String eventName, Map<String, String> dimensions, Map<String, Double> values,
                          Map<String, String> topLevelDimensions, boolean hasEndDatetime) {
        VideoAdapter adapter = getVideoAdapter();
        if (adapter != null) adapter.fireEvent(eventName, dimensions, values, topLevelDimensions, hasEndDatetime);
    }

    @Override
    protected void onStart(Map<String, String> params) {
        VideoAdapter adapter = getVideoAdapter();
        if (adapter != null) adapter.fireInit(params);
    }

    @Override
    protected void onJoin(Map<String, String> params) {
        for (BaseAdapterEventListener listener : eventListeners) listener.onFireStart(params);
    }
}
