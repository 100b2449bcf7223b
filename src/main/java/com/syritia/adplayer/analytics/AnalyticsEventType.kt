package com.syritia.adplayer.analytics

/**
 * The kind of an [AnalyticsEvent]; the config lists the kinds to report by ordinal.
 */
enum class AnalyticsEventType { INFO, SESSION_START, SESSION_END, ERROR, MISUSE, API_CALL, SDK, TAG, PLACEMENT, PLAYER }
