package com.syritia.adplayer.analytics.logger

import android.content.Context
import com.syritia.adplayer.analytics.crashreporitng.CrashesStorageFactoryObject

/**
 * What the app did that the SDK counts in its session summary, by kind.
 */
internal object SdkAppAnalyticsData {
    enum class AppAnalyticsType(val value: Int) {
        APP_EXCEPTION(0),
    }
}

internal interface AppAnalyticsDao {
    suspend fun getAppAnalyticsCount(type: Int): Long
}

internal interface AppAnalyticsDatabase {
    fun appAnalyticsDao(): AppAnalyticsDao
}

/**
 * The app's exceptions are the ones the crash storage holds: the count is of all their occurrences.
 */
internal fun Context.appAnalyticsDatabase(): AppAnalyticsDatabase {
    val context = applicationContext
    return object : AppAnalyticsDatabase {
        override fun appAnalyticsDao() = object : AppAnalyticsDao {
            override suspend fun getAppAnalyticsCount(type: Int): Long = when (type) {
                SdkAppAnalyticsData.AppAnalyticsType.APP_EXCEPTION.value ->
                    CrashesStorageFactoryObject.create(context).getExceptionsCount().toLong()
                else -> throw IllegalArgumentException("unknown app analytics type $type")
            }
        }
    }
}
