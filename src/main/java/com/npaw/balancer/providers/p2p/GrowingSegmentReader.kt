/*
 * Reads a stored segment file in order while a writer may still be appending to it. Reader and
 * writer share segment.monitor, writtenBytes and state. readNextChunk waits on the monitor until
 * more bytes are recorded, the state leaves ACQUIRING, or the timeout ends, then reads up to
 * maxBytes from the reader's own offset. Each reader keeps its own file handle and offset, so
 * several readers can follow one segment independently. close releases the handle.
 */
package com.npaw.balancer.providers.p2p

import com.npaw.balancer.models.p2p.SegmentState
import java.io.Closeable
import java.io.RandomAccessFile

internal class GrowingSegmentReader(
    private val segment: DiskSegmentStore.StoredSegment,
    private val timeProvider: P2pTimeProvider = SystemP2pTimeProvider
) : Closeable {

    private val file = RandomAccessFile(segment.file, "r")
    private var offset = 0L

    fun expectedSize(): Long = segment.expectedSize

    fun hasPendingBytes(): Boolean = segment.writtenBytes > offset

    fun currentState(): SegmentState = segment.state

    fun readNextChunk(maxBytes: Int, waitTimeoutMs: Long): ByteArray? {
        synchronized(segment.monitor) {
            val start = timeProvider.elapsedRealtime()
            var remainingTimeoutMs = waitTimeoutMs
            // Wait until the writer appends more bytes, finishes acquiring, or the timeout runs out
            while (
                segment.writtenBytes <= offset &&
                segment.state == SegmentState.ACQUIRING &&
                remainingTimeoutMs > 0L
            ) {
                (segment.monitor as java.lang.Object).wait(remainingTimeoutMs)
                // The remaining time is measured from the original start, so wakeups without new
                // data don't extend the total wait; with a 500 ms timeout, a wakeup at 200 ms
                // leaves 300.
                remainingTimeoutMs = waitTimeoutMs - (timeProvider.elapsedRealtime() - start)
            }

            val available = segment.writtenBytes - offset
            // Null covers both a timeout with no new bytes and a segment that stopped acquiring
            // with nothing left to read.
            if (available <= 0L) return null

            val chunkSize = minOf(maxBytes.toLong(), available).toInt()
            var buffer = ByteArray(chunkSize)
            file.seek(offset)
            val read = file.read(buffer)
            if (read <= 0) return null
            offset += read
            // A short read trims the buffer so callers see only the bytes actually read.
            if (read != chunkSize) {
                buffer = buffer.copyOf(read)
            }
            return buffer
        }
    }

    override fun close() {
        file.close()
    }
}
