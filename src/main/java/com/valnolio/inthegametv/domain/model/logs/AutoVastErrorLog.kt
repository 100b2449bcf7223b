/*
 * Defines throwable VAST processing errors that double as logs; each case fixes its message
 * through AutoVastError and shares the remote-bound, priority-2 flags.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

sealed class AutoVastErrorLog(@SerializedName("android_mapping") val error: AutoVastError) :
    Exception(), ILog {

    /**
     * The xml fields are not transient, so Gson writes them beside android_mapping; MoreThan5 is a
     * singleton and carries no xml.
     */
    data class FailXml(val xml: String?) : AutoVastErrorLog(AutoVastError("Fail xml"))
    data class MediaFileNotFound(val xml: String) :
        AutoVastErrorLog(AutoVastError("MediaFile not found"))

    data class LinearNotFound(val xml: String) :
        AutoVastErrorLog(AutoVastError("Linear not found"))

    object MoreThan5 : AutoVastErrorLog(AutoVastError("More than 5 wrappers were processed"))

    @Transient
    override val sendToRemote = true

    @Transient
    override val priority = 2

    @Transient
    override val displayContent: ILogContent? = null
}
