/*
 * Sends developer messages to platformLog under their own severity, and breaks long text into
 * numbered chunks before handing each one to log.
 */
package com.syritia.adplayermp.platform

private const val MAX_LOGCAT_MESSAGE_SIZE = 1000

@JvmOverloads
fun developerMessage(tag: String, message: String, severity: Severity, e: Throwable? = null) {
    when (severity) {
        Severity.DEBUG -> platformLog(tag, message, Severity.DEBUG, e)
        Severity.INFO -> platformLog(tag, message, Severity.INFO, e)
        Severity.WARNING -> platformLog(tag, message, Severity.WARNING, e)
        Severity.ERROR -> platformLog(tag, message, Severity.ERROR, e)
        else -> {}
    }
}

fun logLong(tag:String, message: String){
    // Messages shorter than 1000 characters go out whole under the plain tag; a message of exactly
    // 1000 takes the chunked path as one chunk tagged "(0)".
    if (message.length < MAX_LOGCAT_MESSAGE_SIZE) {
        log(tag, message)
    } else {
        // Ceiling division gives the chunk count: 2500 characters give (2500+999)/1000 = 3 chunks,
        // covering 0-1000, 1000-2000 and 2000-2500.
        for (i in 0 until (message.length + MAX_LOGCAT_MESSAGE_SIZE - 1) / MAX_LOGCAT_MESSAGE_SIZE) {
            val start = i * MAX_LOGCAT_MESSAGE_SIZE
            var end = (i + 1) * MAX_LOGCAT_MESSAGE_SIZE
            // Clamps the last chunk's end to the message length so that substring stays in range.
            end = if (end > message.length) message.length else end
            log("$tag($i)", message.substring(start, end))
        }
    }
}

// These logging functions intentionally drop their messages.
fun logw(tag: String, message: String, e: Throwable) {}
fun logw(tag: String, message: String) {}
fun logi(tag: String, message: String, e: Throwable) {}
fun logi(tag: String, message: String) {}
fun loge(tag: String, message: String, e: Throwable) {}
fun loge(tag: String, message: String) {}
fun log(tag: String, message: String) {}
fun log(tag: String, message: String, e: Throwable) {}
