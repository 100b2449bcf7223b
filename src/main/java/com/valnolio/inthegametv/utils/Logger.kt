/*
 * Sends Android logcat output only when LibraryModule.enableLogs is set. It also offers try/catch
 * helpers that report each caught Exception as a SystemErrorLog. Reports go through quickLog,
 * which launches the EmitLog call on a single background thread, so the caller does not wait. The
 * helpers differ only in what they do after reporting: return a default, rethrow, or return
 * onError's value.
 */
package com.valnolio.inthegametv.utils

import android.util.Log
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.EmitLogFactory
import com.valnolio.inthegametv.domain.model.logs.ILog
import com.valnolio.inthegametv.domain.model.logs.SystemErrorLog
import com.valnolio.inthegametv.domain.useCase.debug.EmitLog
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object Logger {

    /**
     * The scope is backed by one dedicated thread, so report work runs off the caller's thread.
     */
    private val loggingScope = CoroutineScope(
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    )

    // Flags for enabling/disabling logs
    private val logInProd get() = LibraryModule.enableLogs
    /**
     * Both flags read the same setting on every call, so a change takes effect at once.
     */
    private val logErrorsInProd get() = LibraryModule.enableLogs

    fun e(tag: String?, message: String) {
        if(logErrorsInProd) {
            Log.e(tag, message)
        }
    }

    fun d(tag: String?, message: String) {
        if(logInProd){
            Log.d(tag, message)
        }
    }

    fun v(tag: String?, message: String) {
        if(logInProd){
            Log.v(tag, message)
        }
    }

    fun w(tag: String?, message: String) {
        if(logInProd){
            Log.w(tag, message)
        }
    }

    fun i(tag: String?, message: String) {
        if(logInProd){
            Log.i(tag, message)
        }
    }

    /**
     * A new EmitLogFactory instance is made for each report.
     */
    fun quickLog(message: ILog) {
        loggingScope.launch {
            EmitLogFactory()(EmitLog.Param(message))
        }
    }

    /**
     * Only Exception is caught, and Errors propagate. onError runs before the report is queued.
     */
    inline fun safeExecuteUnit(crossinline block: () -> Unit, onError: (Exception) -> Unit = {}) {
        try {
            block()
        } catch (e: Exception) {
            onError(e)
            quickLog(SystemErrorLog(SystemErrorLog.ErrorData(e.stackTraceToString())))
        }
    }

    /**
     * After reporting, this returns defaultValue in place of the failed result.
     */
    inline fun <R> safeExecute(crossinline block: () -> R, defaultValue: R, onError: (Exception) -> Unit = {}): R {
        return try {
            block()
        } catch (e: Exception) {
            onError(e)
            quickLog(SystemErrorLog(SystemErrorLog.ErrorData(e.stackTraceToString())))
            defaultValue
        }
    }

    /**
     * This rethrows the same exception after reporting, so callers still see the failure.
     */
    inline fun <R> safeExecute(crossinline block: () -> R, onError: (Exception) -> Unit = {}): R {
        return try {
            block()
        } catch (e: Exception) {
            onError(e)
            quickLog(SystemErrorLog(SystemErrorLog.ErrorData(e.stackTraceToString())))
            throw e
        }
    }

    /**
     * The report is queued first, and onError's return value becomes the result. An exception
     * thrown inside onError is not caught.
     */
    inline fun <R> safeExecuteResult(crossinline block: () -> R, onError: (Exception) -> R): R {
        return try {
            block()
        } catch (e: Exception) {
            quickLog(SystemErrorLog(SystemErrorLog.ErrorData(e.stackTraceToString())))
            onError(e)
        }
    }

    /**
     * The result is nullable, and on failure it defaults to null.
     */
    inline fun <R> safeExecuteNullable(crossinline block: () -> R, defaultValue: R? = null, onError: (Exception) -> Unit = {}): R? {
        return try {
            block()
        } catch (e: Exception) {
            onError(e)
            quickLog(SystemErrorLog(SystemErrorLog.ErrorData(e.stackTraceToString())))
            defaultValue
        }
    }

}
