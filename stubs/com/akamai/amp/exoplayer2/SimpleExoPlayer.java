// Stand-in for the player engine's SimpleExoPlayer (outside code): an androidx.media3 ExoPlayer
// built from the engine's renderers, load control, track selector and bandwidth meter.
package com.akamai.amp.exoplayer2;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import com.akamai.amp.exoplayer2.ampcustom.AmpBasePlayer;
import com.akamai.amp.exoplayer2.trackselection.DefaultTrackSelector;
import com.akamai.amp.exoplayer2.upstream.BandwidthMeter;

public class SimpleExoPlayer extends AmpBasePlayer {

    private SimpleExoPlayer(ExoPlayer player) {
        super(player);
    }

    public static final class Builder {
        private final ExoPlayer.Builder builder;

        public Builder(Context context, RenderersFactory renderersFactory) {
            builder = new ExoPlayer.Builder(context, renderersFactory.toMedia3());
        }

        /**
         * Accepts only DefaultLoadControl here, where the engine's builder takes any LoadControl.
         */
        public Builder setLoadControl(DefaultLoadControl loadControl) {
            builder.setLoadControl(loadControl);
            return this;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            builder.setTrackSelector(trackSelector.toMedia3());
            return this;
        }

        public Builder setBandwidthMeter(BandwidthMeter bandwidthMeter) {
            builder.setBandwidthMeter(bandwidthMeter.toMedia3());
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(builder.build());
        }
    }
}
