package com.akamai.amp.analytics;

/**
 * The data an analytics tracker reports with (account, content and custom values).
 */
public interface AnalyticsTrackerData {
}
