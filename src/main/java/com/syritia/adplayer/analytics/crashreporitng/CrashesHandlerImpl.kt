/*
 * Installs itself as the process-wide uncaught exception handler. When a crash's printed stack
 * trace mentions one of the watched package prefixes, it saves an ExceptionInfo with session and
 * device data to crash storage, then passes the crash on to the handler that was installed before
 * it. Construction also launches a coroutine that schedules upload work and clears sent exceptions
 * by SDK version code. Uploads run as a CrashReportingWorker enqueued as unique WorkManager work
 * and chained with the logger analytics request. report() sends handled throwables through the
 * same save-and-schedule path.
 */
package com.syritia.adplayer.analytics.crashreporitng

import android.content.Context
import android.os.Build
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.syritia.adplayer.AdPlayer
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsReportingService
import com.syritia.adplayer.analytics.logger.RealtimeReporterObject
import com.syritia.adplayer.analytics.logger.RealtimeReporterType
import com.syritia.adplayer.config.StoredSdkConfigProvider
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.utils.DeviceInformationResolverObject
import com.syritia.adplayer.utils.SessionDataProvider
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayer.utils.getOrUnknown
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class CrashesHandlerImpl(
    val context: Context,
    val persistentStorageFactory: PersistentStorageFactory,
    storageFactory: CrashesStorageFactory,
    val storedConfigProvider: StoredSdkConfigProvider,
    private val sessionDataProvider: SessionDataProvider,
    private val sdkVersionCode: Int,
) : Thread.UncaughtExceptionHandler,
    CrashesHandler {

    private val TAG = CrashesHandler::class.simpleName.toString()

    /**
     * Each entry is matched as a plain substring anywhere in the full printed trace, including
     * "Caused by" sections, so a crash from host code whose trace only passes through one of these
     * packages still gets saved.
     */
    private val crashCollectingPackages = listOf(
        "com.syritia.adplayer",
        "com.google.ads.interactivemedia", // ima extension
        "com.google.android.gms.ads.identifier", // GAID
        "io.sentry", // Sentry
    )

    /**
     * Created on first use, which is either the startup cleanup coroutine or the first saved
     * crash.
     */
    private val storage by lazy { storageFactory.create(context) }

    /**
     * Read before init replaces the default, so the previous handler is kept and each crash still
     * reaches it; when none was set this is null and the crash goes no further.
     */
    private val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

    init {
        log(TAG, "init() called")
        Thread.setDefaultUncaughtExceptionHandler(this)
        // Upload work is queued at every construction, not only after a new crash.
        GlobalScope.launch {
            scheduleSending()
            clearOldExceptions()
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable?) {
        // A null throwable returns at once and is not forwarded to the default handler either.
        if (e == null) return

        // The trace is printed once and reused for the package check, the log line and the stored
        // record.
        val stackTrace = StackTraceString(getStackTrace(e))

        log(
            TAG,
            "uncaughtException() called with: e = ${e.message}, isAdPlayer=${stackTrace.shouldReportCrash()}, hash=${
                e.getStackTraceHash(
                    false,
                )
            }, rootCause=${e.getRootCause().message}",
        )
        log(TAG, "uncaughtException: $stackTrace")

        // Runs synchronously on the crashing thread, so saving finishes before the default
        // handler, which may end the process, is called.
        handleException(e, stackTrace)

        defaultExceptionHandler?.uncaughtException(t, e)
    }

    private fun handleException(
        e: Throwable,
        stackTrace: StackTraceString,
    ) {
        if (stackTrace.shouldReportCrash()) {
            log(TAG, "handleException: reporting crash ${e.cause?.message}")
            // runBlocking is needed because this path is reached from the non-suspending
            // uncaughtException and report.
            runBlocking {
                // The message prefers the innermost cause's message, then the top message, then a
                // fixed fallback. The hash leaves messages out, so the same call path gives the
                // same hash whatever the text. Missing device values become -1, false or the
                // getOrUnknown result.
                storage.saveException(
                    ExceptionInfo(
                        timeEpochUtc = TimeUtils.getCurrentTimeUtc(),
                        url = storedConfigProvider.getStoredConfig(persistentStorageFactory, context).crashReportUrl,
                        message = e.getRootCause().message ?: e.message ?: "unknown error",
                        stackTrace = stackTrace,
                        hash = e.getStackTraceHash(false),
                        sessionId = sessionDataProvider.getSessionId(),
                        sdkVersionCode = sdkVersionCode,
                        data = mapOf(
                            "orientation" to DeviceInformationResolverObject.getOrientation(context),
                            "connectionType" to DeviceInformationResolverObject.getConnectionType(context).getOrUnknown(),
                            "batteryLevel" to (DeviceInformationResolverObject.getBatteryLevel(context) ?: -1f),
                            "availableRam" to (DeviceInformationResolverObject.getAvailableRam(context) ?: -1L),
                            "batterySaving" to (DeviceInformationResolverObject.isBatterySaving(context) ?: false),
                            "sdkVersionName" to "1.5.0",
                            "sdkVersionCode" to sdkVersionCode,
                            "appVersionCode" to (DeviceInformationResolverObject.getAppVersionCode(context) ?: -1L),
                            "appVersionName" to DeviceInformationResolverObject.getAppVersionName(context).getOrUnknown(),
                            "applicationState" to (AdPlayer.getLastLifecycleEvent()?.getDescription()).getOrUnknown(),
                        ),
                    ),
                )
            }
            // Scheduled after the save; the REPLACE policy below restarts any pending chain, so
            // the new record gets a fresh send attempt.
            scheduleSending()
        }
    }

    private suspend fun clearOldExceptions() {
        // Passes the current version code as the cutoff to the storage's cleanup of sent
        // exceptions.
        storage.clearAllSentExceptionsPriorTo(
            sdkVersionCode = sdkVersionCode,
        )
    }

    /**
     * tryInitialize limits recovery to one retry: the recursive call passes false, so a second
     * IllegalStateException is recorded as a failure instead of recursing again.
     */
    private fun scheduleSending(tryInitialize: Boolean = true) {
        log(TAG, "scheduleSending() called with: tryInitialize = $tryInitialize")
        try {
            val constraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // With exponential backoff from 30000 ms, retries wait about 30 s, 60 s, 120 s and so
            // on.
            val workRequestBuilder = OneTimeWorkRequestBuilder<CrashReportingWorker>()
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30_000L,
                    TimeUnit.MILLISECONDS,
                ).addTag(
                    "AdPlayerLoggerAnalyticsWorker",
                )
                .setInitialDelay(0, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)

            // Expedited work is requested only on API 31 and above; if the expedited quota is used
            // up, the request runs as ordinary work instead of failing.
            if (Build.VERSION.SDK_INT >= 31) {
                workRequestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }

            val workReq = workRequestBuilder.build()
            // REPLACE cancels any unfinished chain under this name, so repeated crashes keep a
            // single upload chain queued.
            val continuation = WorkManager.getInstance(context).beginUniqueWork(
                "AdPlayerCrashReportingWork",
                ExistingWorkPolicy.REPLACE,
                workReq,
            )
            // The logger analytics request runs only after the crash upload work in the same
            // chain.
            continuation.then(LoggerAnalyticsReportingService.createWorkRequest().build()).enqueue()
        } catch (e: IllegalStateException) {
            loge(TAG, "sendClosedBatches: ${e.message}", e)
            // happens when WorkManager initialized incorrectly
            if (tryInitialize) {
                // Initializes WorkManager and then retries scheduling exactly once.
                LoggerAnalyticsReportingService.initWorkManager(context)
                scheduleSending(false)
            } else {
                // if initialization did not help, report it as a failure
                RealtimeReporterObject.onWorkReportingFailed(
                    persistentStorage = persistentStorageFactory.getDefaultStorage(
                        context = context,
                    ),
                    storageKey = RealtimeReporterType.CRASH.storageKey,
                )
            }
        } catch (e: Throwable) {
            loge(TAG, "scheduleSending: ${e.message}", e)
            // Any other failure is recorded at once, with no retry.
            RealtimeReporterObject.onWorkReportingFailed(
                persistentStorage = persistentStorageFactory.getDefaultStorage(
                    context = context,
                ),
                storageKey = RealtimeReporterType.CRASH.storageKey,
            )
            // The analytics lookup holds the DI lock; a lookup error is swallowed, which leaves
            // providable null and skips the analytics event.
            val diLock: Lock = lock.lock
            diLock.lock()
            var providable: DiProvidable? = null
            try {
                providable = di.getOrNull(Analytics::class, null)
            } catch (e1: Throwable) {
            }
            // Reached even when getOrNull throws, because the empty catch above absorbs the error.
            diLock.unlock()
            val analytics = providable as Analytics?
            analytics?.onAnalyticsEvent(
                AnalyticsEvent.Error(
                    errorId = "FailedToScheduleCrashReporting",
                    description = e.message,
                ),
            )
        }
    }

    private fun StackTraceString.shouldReportCrash(): Boolean {
        return crashCollectingPackages.any { contains(it) }
    }

    /**
     * Holds the complete printStackTrace output, including each cause and suppressed section.
     */
    private fun getStackTrace(th: Throwable): String {
        val errors: Writer = StringWriter()
        return PrintWriter(errors).use {
            th.printStackTrace(it)
            errors.toString()
        }
    }

    /**
     * Follows cause links to the last one. For A caused by B caused by C, it returns C; a
     * throwable with no cause returns itself.
     */
    private fun Throwable.getRootCause(): Throwable {
        var cause: Throwable? = this
        var rv: Throwable = this
        while (cause != null) {
            rv = cause
            cause = cause.cause
        }
        return rv
    }

    /**
     * Appends the class name and method name of every frame across the whole cause chain, leaving
     * out file names and line numbers, then hex-encodes String.hashCode. A hash code of -1, for
     * example, gives "ffffffff".
     */
    private fun Throwable.getStackTraceHash(withMessage: Boolean): String {
        val stringBuilder = StringBuilder()

        var ex: Throwable? = this
        while (ex != null) {
            ex.stackTrace.forEach {
                stringBuilder.append(it.className)
                stringBuilder.append(it.methodName)
            }
            ex = ex.cause
        }

        if (withMessage) getRootCause().message?.let { stringBuilder.append(it) }

        return Integer.toHexString(stringBuilder.toString().hashCode())
    }

    /**
     * For caught throwables. They are saved only if the package check passes, and they never reach
     * the default handler.
     */
    override fun report(throwable: Throwable) {
        log(TAG, "report() called with: throwable = $throwable")
        handleException(
            throwable,
            StackTraceString(getStackTrace(throwable)),
        )
    }
}

/** The app's last lifecycle event that the SDK saw. */
private fun AdPlayer.getLastLifecycleEvent() = lastLifecycleEvent
