/*
 * Declares the debug contract: logger mode, a flow of local log lines, a queue of pending remote
 * logs uploaded by priority, and lookups of backend version strings.
 */
package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.data.repository.DebugRepositoryImpl
import com.valnolio.inthegametv.domain.model.logs.ILog

import java.io.IOException

import kotlinx.coroutines.flow.Flow

import org.json.JSONException

interface DebugRepository {
	fun getLoggerMode(): DebugRepositoryImpl.LoggerMode
	fun setLoggerMode(loggerMode: DebugRepositoryImpl.LoggerMode)
	fun observeLogs(): Flow<List<String>>
	suspend fun addLog(logMessage: String)
	fun clearLogs()
	fun clearPendingLogs()
	fun addPendingRemoteLog(log: ILog)
	/**
	 * prioritySet holds ILog priority values, such as 1 for ValidChannelListsLog and 3 for
	 * SystemErrorLog.
	 */
	suspend fun uploadPendingLogs(prioritySet: Set<Int>)

	@Throws(IOException::class)
	suspend fun getAdminAPIVersion(): String
	suspend fun uploadLog(message: String)

	@Throws(IOException::class, JSONException::class)
	suspend fun getOpenAPIVersion(): String

	@Throws(IOException::class, JSONException::class)
	suspend fun getStorketVersion(): String
}
