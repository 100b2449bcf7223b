package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import android.content.Context

fun buildReelsQueryString(
    context: Context,
    config: ConfigMain,
    msConfig: VelbeVelConfig?
): String {
    // Null fields are left out rather than sent empty, and parameters keep insertion order.
    val list = mutableListOf<String>()
    
    // Add basic config parameters
    config.MDSTRMUID?.let { list.add("uid=$it") }
    config.MDSTRMPID?.let { list.add("pid=$it") }
    config.MDSTRMSID?.let { list.add("sid=$it") }
    
    // Add VelbeVelConfig parameters
    msConfig?.appName?.let { list.add("an=$it") }
    msConfig?.appVersion?.let { list.add("av=$it") }
    msConfig?.customerID?.let { list.add("c=$it") }
    msConfig?.profileID?.let { list.add("profile_id=$it") }
    msConfig?.accessToken?.let { list.add("access_token=$it") }
    msConfig?.maxProfile?.let { list.add("max_profile=$it") }
    msConfig?.distributorId?.let { list.add("ds=$it") }
    
    // Add device info
    val displayMetrics = context.resources.displayMetrics
    // Pixel size, e.g. a 1080 by 2400 display gives "1080x2400".
    val res = "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
    
    // Uses https when msConfig or its protocol is null.
    list.add("proto=${msConfig?.protocol ?: "https"}")
    list.add("res=$res")
    list.add("sdk=true")
    list.add("at=android-app")
    list.add("dnt=true") // Do not track
    
    // Never returns a bare "?": the five fixed parameters are always appended.
    return "?" + list.joinToString("&")
}
