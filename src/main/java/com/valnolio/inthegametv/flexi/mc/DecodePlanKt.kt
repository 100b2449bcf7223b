/*
 * Decides whether a bitmap of a given size and config can be decoded now, and with which
 * inSampleSize. It reads the system memory state and the JVM heap, and takes 70% of the free heap
 * as the budget. It estimates the bitmap's bytes with an extra multiplier, then doubles
 * inSampleSize until the estimate fits or a side drops to zero. The outcome, reason and numbers
 * come back as a DecodePlan.
 */
@file:JvmName("DecodePlanKt")

package com.valnolio.inthegametv.flexi.mc

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap

import com.valnolio.inthegametv.utils.Logger

import kotlin.math.roundToLong

const val PLAN_LIFETIME = 100

fun canDecodeBitmapNow(
    context: Context,
    srcWidth: Int,
    srcHeight: Int,
    config: Bitmap.Config = Bitmap.Config.RGB_565
): DecodePlan {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val mi = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }

    val bytesPerPixel = when (config) {
        Bitmap.Config.ALPHA_8 -> 1
        Bitmap.Config.RGB_565 -> 2
        else -> 4
    }

    val runtime = Runtime.getRuntime()
    val used = runtime.totalMemory() - runtime.freeMemory()
    val maxHeap = runtime.maxMemory()
    val available = maxHeap - used

    // The divider is 0.2 when free heap reaches the floor (24 MB on low-RAM devices, 48 MB
    // otherwise), else 1.0.
    val floorBytes = if (am.isLowRamDevice) 24L * 1024 * 1024 else 48L * 1024 * 1024
    val divider = if (available >= floorBytes) 0.2 else 1.0

    // first compute estimated bytes for the requested full bitmap
    val multiplyBy = 100L
    // Example: 1920×1080 RGB_565 with divider 0.2 gives 1920*1080*2*100*0.2 = 82,944,000 bytes.
    var estimatedBytes = (srcWidth.toLong() * srcHeight.toLong() * bytesPerPixel * multiplyBy * divider).roundToLong()
    val base = (available * 0.7).toLong()
    val safeBudget = if (base < floorBytes) base else maxOf(floorBytes, base)

    Logger.d("DecodePlan", "divider $divider low ram ${am.isLowRamDevice} total max heap $maxHeap floorBudget $floorBytes safeBudget $safeBudget baseBudget $base estBytes $estimatedBytes")

    // Under system low memory no sampling is tried, so the plan keeps inSampleSize 1.
    if (mi.lowMemory) return DecodePlan(false, "System reports low memory", estimatedBytes = estimatedBytes, safeBudgetBytes = safeBudget)

    var inSample = 1
    // try increasing inSampleSize until estimated bytes <= safeBudget
    while (estimatedBytes > safeBudget && (srcWidth / inSample) >= 1 && (srcHeight / inSample) >= 1) {
        inSample = inSample shl 1 // *2
        val effW = srcWidth / inSample
        val effH = srcHeight / inSample
        estimatedBytes = (effW.toLong() * effH.toLong() * bytesPerPixel * multiplyBy * divider).roundToLong()
    }
    return if (estimatedBytes <= safeBudget) DecodePlan(true, "Within safe budget", recommendedInSampleSize = inSample, estimatedBytes = estimatedBytes, safeBudgetBytes = safeBudget)
    else DecodePlan(false, "Would exceed safe budget", recommendedInSampleSize = inSample, estimatedBytes = estimatedBytes, safeBudgetBytes = safeBudget)
}
