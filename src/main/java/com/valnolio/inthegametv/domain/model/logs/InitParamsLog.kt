/*
 * Wraps the full init parameters as a priority-1 log entry flagged for remote sending, nested
 * under a fixed JSON key.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

data class InitParamsLog(
    @SerializedName("android_init")
    val data: InitParams
): ILog {
    override val displayContent: ILogContent get() = data
    override val priority: Int get() = 1
    override val sendToRemote: Boolean get() = true
}
