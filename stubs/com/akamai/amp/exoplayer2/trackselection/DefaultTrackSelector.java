// Stand-in for the player engine's DefaultTrackSelector (outside code): androidx.media3's
// DefaultTrackSelector with the engine's renderer-indexed selection overrides.
package com.akamai.amp.exoplayer2.trackselection;

import android.content.Context;

import com.akamai.amp.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector {
    private final androidx.media3.exoplayer.trackselection.DefaultTrackSelector selector;

    public DefaultTrackSelector(Context context, TrackSelection.Factory factory) {
        selector = new androidx.media3.exoplayer.trackselection.DefaultTrackSelector(context, factory.toMedia3());
    }

    public androidx.media3.exoplayer.trackselection.DefaultTrackSelector toMedia3() {
        return selector;
    }

    /**
     * A new wrapper on each call, unlike ExoPlayer, which returns the same Parameters object until
     * they are set again.
     */
    public Parameters getParameters() {
        return new Parameters(selector.getParameters());
    }

    public void setParameters(Parameters parameters) {
        selector.setParameters(parameters.parameters);
    }

    public void setParameters(ParametersBuilder builder) {
        setParameters(builder.build());
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(selector.getParameters().buildUpon());
    }

    public MappingTrackSelector.MappedTrackInfo getCurrentMappedTrackInfo() {
        // Each call wraps a new object, so identity checks fail, unlike ExoPlayer, which returns
        // the same MappedTrackInfo until the next selection.
        androidx.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo info = selector.getCurrentMappedTrackInfo();
        return info == null ? null : new MappingTrackSelector.MappedTrackInfo(info);
    }

    public static final class Parameters {
        final androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters parameters;

        Parameters(androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters parameters) {
            this.parameters = parameters;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(parameters.buildUpon());
        }

        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            androidx.media3.exoplayer.trackselection.DefaultTrackSelector.SelectionOverride o =
                    parameters.getSelectionOverride(rendererIndex, groups.toMedia3());
            return o == null ? null : new SelectionOverride(o.groupIndex, o.tracks);
        }
    }

    public static final class ParametersBuilder {
        private final androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters.Builder builder;

        public ParametersBuilder(Context context) {
            this(new androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters.Builder(context));
        }

        ParametersBuilder(androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters.Builder builder) {
            this.builder = builder;
        }

        public ParametersBuilder setMaxVideoBitrate(int bitrate) {
            builder.setMaxVideoBitrate(bitrate);
            return this;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            builder.setRendererDisabled(rendererIndex, disabled);
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            builder.setSelectionOverride(rendererIndex, groups.toMedia3(),
                    new androidx.media3.exoplayer.trackselection.DefaultTrackSelector.SelectionOverride(override.groupIndex, override.tracks));
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            builder.clearSelectionOverrides(rendererIndex);
            return this;
        }

        public Parameters build() {
            return new Parameters(builder.build());
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        /**
         * The array is kept as passed, neither copied nor sorted, unlike ExoPlayer, whose
         * SelectionOverride stores a sorted copy.
         */
        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
