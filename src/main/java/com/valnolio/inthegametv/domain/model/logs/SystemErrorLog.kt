/*
 * Wraps a stack trace as a log sent remotely, serialized by Gson under the android_systemError
 * key.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

data class SystemErrorLog(@SerializedName("android_systemError") val error: ErrorData) :
	ILog {
	/**
	 * Transient keeps these fields out of Gson output.
	 */
	@Transient
	override val displayContent: ILogContent? = null
	@Transient
	override val sendToRemote = true
	@Transient
	override val priority = 3

	data class ErrorData(val stackTrace: String) : ILogContent

}
