/*
 * Scans ISO BMFF boxes in a byte array for the first sidx box and turns its media references into
 * absolute byte ranges and start times. parse walks the box headers and checks each size against
 * the bytes actually present. For a sidx box it hands the buffer, positioned just past the type
 * and any 64-bit size, to parseSidxBox. Every offset in the result adds absoluteOffset, the file
 * position of bytes[0]. Malformed or unsupported input yields null, never a partial index.
 */
package com.npaw.balancer.providers.p2p

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal object DashSidxParser {
    private const val BOX_HEADER_SIZE = 8

    fun parse(bytes: ByteArray, absoluteOffset: Long): DashSidxIndex? {
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN)

        while (buffer.remaining() >= BOX_HEADER_SIZE) {
            val boxStart = buffer.position()
            var size = buffer.readUnsignedInt()
            // Any size below the 8-byte header, including 0, returns null; 1 marks a 64-bit size.
            if (size < 8 && size != 1L) return null

            val type = buffer.readBoxType()
            // A size of 1 means the real size follows as a 64-bit value
            if (size == 1L) {
                if (buffer.remaining() < 8) return null
                size = buffer.long
                if (size < 16) return null
            }

            // The box must fit inside the given bytes; for example, a 100-byte box starting at
            // position 40 of a 120-byte array returns null.
            if (size > bytes.size - boxStart) return null
            if (type == "sidx") {
                return parseSidxBox(
                    buffer = buffer,
                    boxStartAbsolute = absoluteOffset + boxStart,
                    boxEndAbsolute = absoluteOffset + boxStart + size)
            }

            (buffer as Buffer).position(boxStart + size.toInt())
        }

        // Reached when no sidx box was found or when fewer than 8 trailing bytes remain.
        return null
    }

    private fun parseSidxBox(
        buffer: ByteBuffer,
        boxStartAbsolute: Long,
        boxEndAbsolute: Long
    ): DashSidxIndex? {
        // Twelve bytes cover the version byte, three flag bytes and two 32-bit fields, the second
        // of which is the timescale.
        if (buffer.remaining() < 12) return null

        val version = buffer.get().toInt() and 0xff
        buffer.get()
        buffer.get()
        buffer.get()
        buffer.readUnsignedInt()
        val timescale = buffer.readUnsignedInt()
        if (timescale <= 0L) return null

        // Version 1 stores earliest time and first offset as 64-bit values and needs 16 bytes;
        // version 0 needs 8.
        if (buffer.remaining() < (if (version == 1) 16 else 8)) return null
        val earliestPresentationTime = when (version) {
            0 -> buffer.readUnsignedInt()
            1 -> buffer.long
            else -> return null
        }
        val firstOffset = when (version) {
            0 -> buffer.readUnsignedInt()
            1 -> buffer.long
            else -> return null
        }

        if (buffer.remaining() < 4) return null
        // Skips a 16-bit field that comes before the 16-bit reference count.
        buffer.short
        val referenceCount = buffer.short.toInt() and 0xffff
        val segments = ArrayList<DashSidxSegment>(referenceCount)
        // firstOffset counts from the first byte after the sidx box; for example, a box ending at
        // absolute 800 with firstOffset 0 puts the first segment at 800.
        var rangeStart = boxEndAbsolute + firstOffset
        var presentationTimeUnits = earliestPresentationTime

        repeat(referenceCount) {
            if (buffer.remaining() < 12) return null
            // Each reference takes 12 bytes: a type bit with a 31-bit size, a 32-bit duration, and
            // a 32-bit word that is skipped.
            val referenceWord = buffer.int.toLong() and 0xffff_ffffL
            // Only media references are supported; a set top bit points to another sidx
            if ((referenceWord ushr 31).toInt() != 0) return null
            val referencedSize = referenceWord and 0x7fff_ffffL
            val durationUnits = buffer.readUnsignedInt()
            buffer.int

            if (referencedSize <= 0L) return null
            // Ranges are contiguous: a size of 1000 starting at 800 gives 800..1799, and the next
            // range starts at 1800.
            val rangeEndExclusive = rangeStart + referencedSize
            segments += DashSidxSegment(
                start = rangeStart,
                endInclusive = rangeEndExclusive - 1L,
                presentationTimeUnits = presentationTimeUnits,
                durationUnits = durationUnits)
            rangeStart = rangeEndExclusive
            // Start times accumulate durations from earliestPresentationTime, staying in timescale
            // units.
            presentationTimeUnits += durationUnits
        }

        return DashSidxIndex(timescale = timescale, segments = segments)
    }

    private fun ByteBuffer.readUnsignedInt(): Long {
        return int.toLong() and 0xffff_ffffL
    }

    private fun ByteBuffer.readBoxType(): String {
        // Each byte maps straight to one char, giving four-character types such as sidx.
        return CharArray(4) { get().toInt().toChar() }.concatToString()
    }
}
