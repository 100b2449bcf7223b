package com.akamai.amp.analytics;

import java.util.Map;

/**
 * A tracker that reports labels of the content and of the ads.
 */
public interface LabelsTracker {
    void setAdLabels(Map labels);

    void setContentLabels(Map labels);

    void setAdLabel(String key, String value);

    void setContentLabel(String key, String value);
}
