package com.npaw.analytics.video.ads;

import com.npaw.analytics.video.base.BaseAdapter;
import com.npaw.core.util.Chrono;
import java.util.Map;

/**
 * The base of an ad player's adapter; as it is, an adapter of a view without ads.
 */
public class AdAdapter<T> extends BaseAdapter<T> {

    public enum AdPosition { PRE, MID, POST, UNKNOWN }

    /** The ad chronos: how long the ad was in view and was watched. */
    public static class AdChronos {
        public final Chrono adViewability = new Chrono();
        public final Chrono adViewDuration = new Chrono();
        public Chrono getAdViewability() { return adViewability; }
        public Chrono getAdViewDuration() { return adViewDuration; }
    }

    /** State of the ad break. */
    public static class AdFlags {
        private volatile boolean shouldDelayAdBreakStart = false;
        public boolean getShouldDelayAdBreakStart() { return shouldDelayAdBreakStart; }
        public void setShouldDelayAdBreakStart(boolean value) { shouldDelayAdBreakStart = value; }
    }

    private final AdChronos adChronos = new AdChronos();
    private final AdFlags adFlagsState = new AdFlags();

    public AdAdapter(T player) {
        super(player);
    }

    public AdChronos getAdChronos() { return adChronos; }
    public AdFlags getAdFlagsState() { return adFlagsState; }

    public AdPosition getPosition() { return AdPosition.UNKNOWN; }

    /** Whether the player's events are left to this adapter while ads play. */
    public Boolean getDelegateToAdAdapter() { return null; }

    /** An ad break begins. */
    public void fireAdBreakStart(Map<String, String> params) {}

    /** The ads of the content are known. */
    public void fireManifest(Map<String, String> params) {}
}
