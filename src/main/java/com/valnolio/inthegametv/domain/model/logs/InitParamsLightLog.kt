/*
 * Wraps the reduced init content as a priority-1 entry flagged for remote sending, under the same
 * JSON key as InitParamsLog.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

data class InitParamsLightLog(
    @SerializedName("android_init")
    val data: InitParamsLight
): ILog {
    override val displayContent: ILogContent get() = data
    override val priority: Int get() = 1
    override val sendToRemote: Boolean get() = true
}
