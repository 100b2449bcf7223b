/*
 * Keeps a map of media segments by id, each backed by its own file under a fixed subdirectory of
 * the root. Each segment moves through acquiring, ready, failed and evicted states. A writer calls
 * createOrGetAcquiring, then append for each chunk, then markReady or markFailed. Every write and
 * state change happens under the segment's monitor and calls notifyAll, which wakes any thread
 * waiting on it, such as a reader from openReader. Queries mostly look at ready segments and can
 * hide video segments of other renditions, and evictExpiredAndOverflow trims idle segments and
 * then the least recently used ones to fit a byte cap.
 */
package com.npaw.balancer.providers.p2p

import com.npaw.balancer.models.p2p.SegmentLeaderRole
import com.npaw.balancer.models.p2p.SegmentState
import com.npaw.balancer.providers.p2p.P2pSegmentIdResolver.TrackType
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class DiskSegmentStore(
    rootDir: File,
    private val timeProvider: P2pTimeProvider = SystemP2pTimeProvider,
) {
    data class StoredSegment(
        val id: String,
        val url: String,
        val trackType: TrackType,
        val rendition: String? = null,
        @Volatile
        var expectedSize: Long,
        @Volatile
        var state: SegmentState,
        @Volatile
        var leaderRole: SegmentLeaderRole,
        val createdAt: Long,
        @Volatile
        var lastUsedAt: Long = createdAt,
        val file: File,
    ) {
        /**
         * Lock that guards output and writtenBytes; notifyAll is called on it after each write and
         * state change.
         */
        val monitor: Object = Object()

        @Volatile
        var writtenBytes: Long = 0L

        @Volatile
        var failureReason: String? = null

        /**
         * Non-null only while a segment is being written; markReady, markFailed, evict and
         * closeAndDelete set it to null, so a later append does nothing.
         */
        internal var output: FileOutputStream? = null

        fun touch(now: Long) {
            lastUsedAt = now
        }
    }

    private val storeDir = File(rootDir, "npaw-p2p-v2")
    private val segments = ConcurrentHashMap<String, StoredSegment>()

    init {
        if (!storeDir.exists()) {
            storeDir.mkdirs()
        }
    }

    /**
     * Makes a fresh record when the id is absent, failed or evicted, closing and deleting any old
     * file first. Otherwise it keeps the existing record: expectedSize only grows (existing 500
     * with a new 300 stays 500), a NONE role never replaces the stored role, and a READY segment
     * stays READY while any other state goes back to ACQUIRING.
     */
    fun createOrGetAcquiring(
        id: String,
        url: String,
        trackType: TrackType,
        rendition: String?,
        expectedSize: Long,
        leaderRole: SegmentLeaderRole,
    ): StoredSegment {
        // compute is atomic per key, so concurrent callers for one id share one record; the lambda
        // never returns null, which makes the !! hold.
        return segments.compute(id) { _, existing ->
            if (existing == null || existing.state == SegmentState.FAILED || existing.state == SegmentState.EVICTED) {
                existing?.let { closeAndDelete(it) }
                val file = File(storeDir, "$id.segment")
                file.parentFile?.mkdirs()
                if (file.exists()) file.delete()
                StoredSegment(
                    id = id,
                    url = url,
                    trackType = trackType,
                    rendition = rendition,
                    expectedSize = expectedSize,
                    state = SegmentState.ACQUIRING,
                    leaderRole = leaderRole,
                    createdAt = timeProvider.elapsedRealtime(),
                    file = file,
                ).apply {
                    // Opened with append=false, so any leftover content is truncated.
                    output = FileOutputStream(file, false)
                }
            } else {
                existing.expectedSize = maxOf(existing.expectedSize, expectedSize)
                if (leaderRole != SegmentLeaderRole.NONE) {
                    existing.leaderRole = leaderRole
                }
                if (existing.state != SegmentState.READY) {
                    existing.state = SegmentState.ACQUIRING
                }
                existing.touch(timeProvider.elapsedRealtime())
                existing
            }
        }!!
    }

    @Throws(IOException::class)
    fun append(id: String, bytes: ByteArray) {
        // Empty chunks return before touching the segment or waking waiters.
        if (bytes.isEmpty()) return
        val segment = segments[id] ?: return
        synchronized(segment.monitor) {
            // Returns quietly once the output is closed, e.g. after markReady.
            val out = segment.output ?: return
            out.write(bytes)
            segment.writtenBytes += bytes.size
            segment.touch(timeProvider.elapsedRealtime())
            segment.monitor.notifyAll()
        }
    }

    fun markReady(id: String): StoredSegment? {
        val segment = segments[id] ?: return null
        synchronized(segment.monitor) {
            segment.state = SegmentState.READY
            segment.touch(timeProvider.elapsedRealtime())
            segment.output?.flush()
            segment.output?.close()
            segment.output = null
            segment.monitor.notifyAll()
        }
        return segment
    }

    fun markFailed(id: String, reason: String? = null): StoredSegment? {
        val segment = segments[id] ?: return null
        synchronized(segment.monitor) {
            segment.state = SegmentState.FAILED
            segment.failureReason = reason
            segment.output?.close()
            segment.output = null
            segment.monitor.notifyAll()
        }
        // The file is deleted outside the lock; the FAILED record stays in the map until
        // createOrGetAcquiring replaces it or it is evicted.
        segment.file.delete()
        return segment
    }

    fun evict(id: String): StoredSegment? {
        // Removed from the map first, so lookups stop finding it before its file is deleted.
        val segment = segments.remove(id) ?: return null
        synchronized(segment.monitor) {
            segment.state = SegmentState.EVICTED
            segment.output?.close()
            segment.output = null
            segment.monitor.notifyAll()
        }
        segment.file.delete()
        return segment
    }

    fun getReady(id: String): StoredSegment? {
        val segment = segments[id] ?: return null
        // A READY record whose file no longer exists is treated as not ready.
        return if (segment.state == SegmentState.READY && segment.file.exists()) {
            segment.touch(timeProvider.elapsedRealtime())
            segment
        } else {
            null
        }
    }

    fun get(id: String): StoredSegment? = segments[id]

    fun readyIds(activeVideoRendition: String? = null): Set<String> {
        return segments.values
            .filter { it.state == SegmentState.READY && isVisibleForRendition(it, activeVideoRendition) }
            .mapTo(linkedSetOf()) { it.id }
    }

    /**
     * Results are ordered oldest first by createdAt; the states come after the rendition, so
     * callers must pass the rendition first.
     */
    fun segmentsByState(activeVideoRendition: String? = null, vararg states: SegmentState): List<StoredSegment> {
        val allowed = states.toSet()
        return segments.values
            .filter { it.state in allowed && isVisibleForRendition(it, activeVideoRendition) }
            .sortedBy { it.createdAt }
    }

    /**
     * Sums actual file lengths rather than writtenBytes.
     */
    fun totalReadyBytes(): Long = segments.values
        .filter { it.state == SegmentState.READY }
        .sumOf { it.file.length() }

    fun readyCount(): Int = segments.values.count { it.state == SegmentState.READY }

    /**
     * Two passes. First, ready segments idle longer than the retention are evicted: with retention
     * 60000, lastUsedAt 10000 and now 75000, 70000 < 75000 so it goes.
     */
    fun evictExpiredAndOverflow(retentionMilliseconds: Long, maxBytes: Long): List<StoredSegment> {
        val evicted = mutableListOf<StoredSegment>()
        val now = timeProvider.elapsedRealtime()
        segments.values
            .filter { it.state == SegmentState.READY && it.lastUsedAt + retentionMilliseconds < now }
            .sortedBy { it.lastUsedAt }
            .forEach { segment -> evict(segment.id)?.let { evicted += it } }

        // Evict least recently used ready segments until the total size fits within maxBytes
        var currentBytes = totalReadyBytes()
        // A maxBytes of zero or less turns the cap off. Example: three ready 400-byte segments and
        // maxBytes 1000 give 1200, so the oldest-used one is evicted, leaving 800, and the pass
        // stops.
        if (maxBytes > 0 && currentBytes > maxBytes) {
            segments.values
                .filter { it.state == SegmentState.READY }
                .sortedBy { it.lastUsedAt }
                .forEach { segment ->
                    if (currentBytes <= maxBytes) return@forEach
                    // Length is read before evict, because evicting deletes the file.
                    val length = segment.file.length()
                    evict(segment.id)?.let {
                        evicted += it
                    }
                    currentBytes -= length
                }
        }
        return evicted
    }

    fun clear() {
        // Keys are copied first because evict removes entries from the map during the loop.
        segments.keys.toList().forEach { evict(it) }
    }

    internal fun openReader(id: String): GrowingSegmentReader? {
        val segment = segments[id] ?: return null
        // Returns no reader when the segment's file is missing.
        if (!segment.file.exists()) return null
        return GrowingSegmentReader(segment, timeProvider)
    }

    @Throws(IOException::class)
    private fun closeAndDelete(segment: StoredSegment) {
        synchronized(segment.monitor) {
            segment.output?.close()
            segment.output = null
        }
        segment.file.delete()
    }

    /**
     * Non-video segments are always visible, as are video segments when either rendition is
     * unknown.
     */
    private fun isVisibleForRendition(segment: StoredSegment, activeVideoRendition: String?): Boolean {
        if (segment.trackType != TrackType.VIDEO) return true
        if (activeVideoRendition == null || segment.rendition == null) return true
        return segment.rendition == activeVideoRendition
    }
}
