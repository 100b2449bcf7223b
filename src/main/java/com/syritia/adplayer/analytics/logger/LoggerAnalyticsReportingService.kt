package com.syritia.adplayer.analytics.logger

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.storage.PersistentStorageFactoryObject
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import java.util.concurrent.TimeUnit

/**
 * Schedules the upload of the closed analytics batches as background work.
 */
internal object LoggerAnalyticsReportingService {
    private val TAG = LoggerAnalyticsReportingService::class.simpleName.toString()
    private const val WORK_NAME = "AdPlayerLoggerAnalyticsWork"

    /**
     * The work runs on a network; when the config schedules uploads, only on a charger and an
     * unmetered network if it asks for them. Exponential backoff from 30 s, as crash reports.
     */
    fun createWorkRequest(context: Context? = null): OneTimeWorkRequest.Builder {
        val config = context?.let { StoredSdkConfigProviderObject.getStoredConfig(PersistentStorageFactoryObject, it) }
        val schedule = config?.analyticsSchedule == true
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(if (schedule && !config!!.scheduleAllowMetered) NetworkType.UNMETERED else NetworkType.CONNECTED)
            .setRequiresCharging(schedule && config!!.scheduleRequireCharger)
            .build()
        return OneTimeWorkRequestBuilder<LoggerAnalyticsReportingWorker>()
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30_000L, TimeUnit.MILLISECONDS)
            .addTag("AdPlayerLoggerAnalyticsWorker")
            .setConstraints(constraints)
    }

    fun scheduleSending(context: Context, tryInitialize: Boolean = true) {
        log(TAG, "scheduleSending() called")
        try {
            WorkManager.getInstance(context)
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, createWorkRequest(context).build())
        } catch (e: IllegalStateException) {
            // WorkManager was not initialized (its provider is not in the app's manifest)
            loge(TAG, "scheduleSending: ${e.message}", e)
            if (tryInitialize) {
                initWorkManager(context)
                scheduleSending(context, false)
            } else throw e
        }
    }

    fun initWorkManager(context: Context) {
        log(TAG, "initWorkManager() called")
        try {
            WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
        } catch (e: IllegalStateException) {
            loge(TAG, "initWorkManager: ${e.message}", e)
        }
    }
}
