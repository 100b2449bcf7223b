package com.syritia.crashreporting

/**
 * An application-not-responding report: carries the blocked thread's stack, seen by [detector]
 * ("AD" for the detector, "AWD" for the watchdog).
 */
class AnrException(val thread: Thread, val detector: String) :
    Exception("Application Not Responding ($detector): ${thread.name} is blocked") {
    init {
        stackTrace = thread.stackTrace
    }
}
