// Stand-in for the comScore analytics SDK's content metadata (no registry serves the SDK): the
// custom labels of a playback session, built through its Builder.
package com.comscore.streaming;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class ContentMetadata {
    final Map<String, String> labels;

    private ContentMetadata(Map<String, String> labels) {
        this.labels = Collections.unmodifiableMap(labels);
    }

    public static final class Builder {
        private final Map<String, String> labels = new TreeMap<>();

        public Builder customLabels(Map<String, String> labels) {
            this.labels.putAll(labels);
            return this;
        }

        public ContentMetadata build() {
            return new ContentMetadata(new TreeMap<>(labels));
        }
    }
}
