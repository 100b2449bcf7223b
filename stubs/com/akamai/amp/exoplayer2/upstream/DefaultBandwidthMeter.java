// Stand-in for the player engine's DefaultBandwidthMeter (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.upstream;

import android.content.Context;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    private final androidx.media3.exoplayer.upstream.DefaultBandwidthMeter meter;

    private DefaultBandwidthMeter(androidx.media3.exoplayer.upstream.DefaultBandwidthMeter meter) {
        this.meter = meter;
    }

    @Override
    public androidx.media3.exoplayer.upstream.BandwidthMeter toMedia3() {
        return meter;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter(new androidx.media3.exoplayer.upstream.DefaultBandwidthMeter.Builder(context).build());
        }
    }
}
