/*
 * Drives RealtimeAnalyticsReporterImpl with a Data wrapper whose config time is 60 seconds, and
 * checks when start() leads to a report and with which reason. Data records each doReport reason
 * in a blocking queue, so the test thread can wait for reports made on other threads. Old data
 * reports with one reason. A work-reporting failure flagged before start reports with another,
 * even for fresh data. Once that failure is reported, its flag in PersistentStorage is expected to
 * clear.
 */
package com.syritia.adplayer

import com.syritia.adplayer.analytics.logger.RealtimeAnalyticsReporterImpl
import com.syritia.adplayer.analytics.logger.RealtimeReporterDataWrapper
import com.syritia.adplayer.analytics.logger.RealtimeReporterObject
import com.syritia.adplayer.analytics.logger.RealtimeReporterType
import com.syritia.adplayer.utils.AdPlayerResult
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.standin.AdServerStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RealtimeReporterTest {
    /**
     * oldestSec fixes what getTimeSinceOldestEntrySec returns, and the test compares it against
     * the 60 from getConfigTime: 61 reports, 10 does not.
     */
    private class Data(val oldestSec: Int) : RealtimeReporterDataWrapper {
        val reports = LinkedBlockingQueue<String>()
        override val type = RealtimeReporterType.ANALYTICS
        override fun getConfigTime(config: SdkConfig) = 60
        override suspend fun getTimeSinceOldestEntrySec() = oldestSec
        override suspend fun doReport(reason: String): AdPlayerResult<Unit, Unit> {
            reports.put(reason)
            return AdPlayerResult.success(Unit)
        }
    }

    @Test
    fun reportsOldDataAndFailedWorkOnlyOnce() {
        // The server is used only to set up the SDK's dependencies and is closed right away;
        // doReport is overridden here, so the reports do not touch the network.
        AdServerStandIn().use { initSdkDependencies(it) }
        // Storage is fetched under the same lock the rest of the SDK uses, so the failure flag can
        // be read later.
        val storage = lock.lock { di.get(PersistentStorage::class) }

        val old = Data(oldestSec = 61)
        RealtimeAnalyticsReporterImpl(old).start()
        assertEquals("have batch older than 60 sec", old.reports.poll(5, TimeUnit.SECONDS))

        val fresh = Data(oldestSec = 10)
        RealtimeAnalyticsReporterImpl(fresh).start()
        // 10 s is under the 60 s limit, so no reason may arrive within 300 ms.
        assertNull(fresh.reports.poll(300, TimeUnit.MILLISECONDS))

        val failed = Data(oldestSec = 10)
        val reporter = RealtimeAnalyticsReporterImpl(failed)
        // Flagging the failure before start is what makes this fresh-data reporter report at all.
        reporter.onWorkReportingFailed()
        reporter.start()
        assertEquals("work failure", failed.reports.poll(5, TimeUnit.SECONDS))
        val deadline = System.currentTimeMillis() + 5_000
        // The flag is cleared asynchronously after the report, so it is polled every 20 ms for up
        // to 5 s before the final assertion.
        while (RealtimeReporterObject.didHaveWorkReportingFailure(storage, RealtimeReporterType.ANALYTICS.storageKey) &&
            System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(RealtimeReporterObject.didHaveWorkReportingFailure(storage, RealtimeReporterType.ANALYTICS.storageKey))
    }
}
