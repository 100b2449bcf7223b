/*
 * Routes one log entry to the local display list and, depending on logger mode and the current
 * channel, to a remote server. Any displayContent is always added as display text, formatted with
 * a shared Gson instance. Remote handling happens only when the log has sendToRemote set and the
 * mode is not DISABLED. In PENDING mode the log is queued in the repository; in any other mode its
 * JSON is uploaded if the current channel's logLevels contain the log's priority.
 */
package com.valnolio.inthegametv.domain.useCase.debug

import com.google.gson.Gson
import com.valnolio.inthegametv.data.repository.DebugRepositoryImpl
import com.valnolio.inthegametv.domain.model.logs.ILog
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EmitLog(
    private val debugRepository: DebugRepository,
    private val channelRepository: ChannelRepository
) : SimpleUseCase<EmitLog.Param, Unit>(null) {
    override suspend fun execute(parameters: Param) {
        with(parameters.log) {
            val gson = Gson()
            this.displayContent?.let {
                this@EmitLog.debugRepository.addLog(it.toDisplayText(gson))
            }
            if (this@EmitLog.debugRepository.getLoggerMode() != DebugRepositoryImpl.LoggerMode.DISABLED && this.sendToRemote) {
                if (this@EmitLog.debugRepository.getLoggerMode() == DebugRepositoryImpl.LoggerMode.PENDING) {
                    this@EmitLog.debugRepository.addPendingRemoteLog(this)
                } else {
                    try {
                        //Upload content to remote server
                        if (this@EmitLog.channelRepository.getCurrentChannel().logLevels.contains(
                                this.priority
                            )
                        ) {
                            // The upload runs in a new scope that is never joined, so execute
                            // returns before it finishes and the catch below does not see upload
                            // errors.
                            CoroutineScope(Dispatchers.IO).launch {
                                this@EmitLog.debugRepository.uploadLog(
                                    gson.toJson(this@with)
                                )
                            }
                        }
                    } catch (e: IllegalStateException) {
                        //The log is not uploaded when the current channel can't be read
                    }
                }
            }
        }
    }

    data class Param(val log: ILog)
}
