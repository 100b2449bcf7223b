package com.syritia.adplayer.analytics.crashreporitng

import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayer.utils.toIos8601WithTimezone
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import org.json.JSONObject

/**
 * The body of a crash report. Every occurrence sends the hash, message, time and session; the full
 * form adds the stack trace, the device data taken at the crash and the app/device data.
 */
internal fun ExceptionInfo.toJson(sendFullInfo: Boolean, analyticsDataProvider: AnalyticsDataProvider?): String {
    val json = JSONObject()
    if (sendFullInfo) {
        analyticsDataProvider?.getData()?.forEach { (key, value) -> json.put(key, value) }
        data.forEach { (key, value) -> json.put(key, value) }
        json.put("stackTrace", stackTrace)
    }
    json.put("event", "exception")
    json.put("hash", hash)
    json.put("message", message)
    json.put("sessionId", sessionId.value)
    json.put("sdkVersionCode", sdkVersionCode)
    json.put("fullInfo", sendFullInfo)
    json.put("@timestamp", timeEpochUtc.toIos8601WithTimezone(TimeUtils.currentTimeZone))
    return json.toString()
}
