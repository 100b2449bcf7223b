/*
 * Helpers for the player tests. writeWav writes a playable WAV tone, and idleMainLooper runs the
 * main looper's pending work, which the tests pass to servers.await to run while they wait.
 */
package com.npaw

import android.os.Looper
import java.io.File
import kotlin.math.PI
import kotlin.math.sin
import org.robolectric.Shadows.shadowOf

/** Writes a short 16-bit mono PCM WAV tone. */
fun writeWav(file: File, seconds: Int = 2, rate: Int = 8000): File {
    // With the defaults, 8000 × 2 = 16000 samples at two bytes each, so 32000 data bytes.
    val samples = rate * seconds
    val data = ByteArray(samples * 2)
    for (i in 0 until samples) {
        // A 440 Hz sine with amplitude 8000, well inside the 16-bit range of ±32767.
        val v = (sin(2 * PI * 440 * i / rate) * 8000).toInt()
        // Little-endian samples: the low byte first, then the next eight bits, each masked down to
        // a single byte.
        data[2 * i] = (v and 0xff).toByte()
        data[2 * i + 1] = (v shr 8 and 0xff).toByte()
    }
    fun int(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte())
    fun short(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte())
    file.outputStream().use {
        // The RIFF size counts the 36 header bytes after it plus the data, so 36 + 32000 = 32036
        // with the defaults.
        it.write("RIFF".toByteArray()); it.write(int(36 + data.size)); it.write("WAVE".toByteArray())
        it.write("fmt ".toByteArray()); it.write(int(16)); it.write(short(1)); it.write(short(1))
        // The byte rate is rate × 2 bytes per sample, followed by a block align of 2 and 16 bits
        // per sample.
        it.write(int(rate)); it.write(int(rate * 2)); it.write(short(2)); it.write(short(16))
        it.write("data".toByteArray()); it.write(int(data.size)); it.write(data)
    }
    return file
}

/** Runs what is due on the main looper, where the player and its listeners live. */
fun idleMainLooper() {
    shadowOf(Looper.getMainLooper()).idle()
}
