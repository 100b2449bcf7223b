package com.syritia.adplayer.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock

import kotlin.math.abs

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

internal const val TIME_TO_AVOID_ANR_MILLI = 1_000L

internal inline fun<T> runBlockingWithTimeoutOrNull(
    timeOutMilli: Long,
    noinline block: suspend () -> T
): T? {
    // A zero or negative timeout returns null without running the block.
    if (timeOutMilli <= 0) return null
    var result: T? = null
    // Null is returned both on timeout and when the block itself yields null; callers can't tell
    // them apart. Exceptions other than the timeout propagate.
    try {
        // runBlocking holds the calling thread until the block finishes or the timeout fires.
        result = runBlocking {
            withTimeout(timeOutMilli) {
                block()
            }
        }
    } catch (th: TimeoutCancellationException) {
    }
    return result
}

/**
 * Extension property to get a string representation of Android [MotionEvent] actions.
 *
 * Converts the [Int] value of a [MotionEvent] action into a human-readable
 * string description of the gesture. It handles common touch events such as DOWN, UP,
 * MOVE, and CANCEL. For unrecognized values, it returns the numeric code as a string.
 *
 * @return A descriptive string for the motion event action (e.g., "down", "move").
 */
internal val Int.asMotionEventAction
    get() = when (this) {
        MotionEvent.ACTION_DOWN -> "down"
        MotionEvent.ACTION_UP -> "up"
        MotionEvent.ACTION_MOVE -> "move"
        MotionEvent.ACTION_CANCEL -> "cancel"
        else -> toString()
    }

internal fun getMotionEventAction(action: Int?) = action?.asMotionEventAction ?: "null"

internal val Context.activity: Activity?
    get() {
        // Unwraps ContextWrapper layers recursively until an Activity is found. Any exception
        // yields null.
        return runCatching {
            when (this) {
                is Activity -> this
                is ContextWrapper -> baseContext?.activity
                else -> null
            }
        }.getOrNull()
    }

internal val View.activity: Activity?
    get() {
        return runCatching {
            // findFragment throws when the view is not inside a fragment; that case yields null.
            FragmentManager.findFragment<Fragment>(this).activity
        }.getOrNull()
    }

val ViewGroup.allViewChildren: List<View>
    get() {
        val result = mutableListOf<View>()
        // Only leaf views are collected; nested ViewGroups are walked but never added themselves.
        children.forEach {
            if (it is ViewGroup) {
                result.addAll(it.allViewChildren)
            } else {
                result.add(it)
            }
        }
        return result
    }

/**
 * abs keeps an inverted rect positive. For example, left 10, right 0, top 10, bottom 30 gives 10 *
 * 20 = 200.
 */
val Rect.area
    get() = abs(right - left) * abs(bottom - top)

val Int.px: Int
    get() {
        // Density comes from the ContextProvider in di and the result is truncated. For example,
        // 10 at density 2.625 is 26.25, which becomes 26.
        return (this * lock.withLock { di.get(ContextProvider::class) }.context.resources.displayMetrics.density).toInt()
    }

fun toPx(context: Context, input: Int): Int {
    return (input * context.resources.displayMetrics.density).toInt()
}

/**
 * Locale.US keeps '.' as the decimal separator so toFloat can parse it. For example,
 * 1.2345f.roundTo(2) gives "1.23", which becomes 1.23f.
 */
fun Float.roundTo(decimals: Int): Float = "%.${decimals}f".format(Locale.US, this).toFloat()
fun Double.roundTo(decimals: Int): Double = "%.${decimals}f".format(Locale.US, this).toDouble()

internal val String.notBlankOrNull
    get() = takeIf { isNotBlank() }

fun newRandomUuid() = UUID.randomUUID().toString()

inline fun <T> Lock.withLock(time: Long, units: TimeUnit, action: () -> T): T? {
    // Null means the lock was not acquired within the time, or the action returned null. Unlock
    // runs only when tryLock succeeded.
    val locked = tryLock(time, units)
    var result: T? = null
    try {
        if (locked) {
            result = action()
        }
    } finally {
        if (locked) {
            unlock()
        }
    }
    return result
}

/**
 * doElse returns Nothing, so it must return from the caller or throw.
 */
internal inline fun guard(condition: Boolean, doElse: () -> Nothing) {
    if (condition.not()) {
        doElse.invoke()
    }
}

internal inline fun guard(nullable: Any?, doElse: () -> Nothing) {
    if (nullable == null) {
        doElse.invoke()
    }
}

@Suppress("UNCHECKED_CAST")
internal inline fun <reified T : Parcelable> Bundle.getParcelableCompat(key: String): T? {
    // A value of another Parcelable type yields null instead of throwing.
    @Suppress("DEPRECATION")
    return getParcelable<Parcelable>(key) as? T
}

internal fun String.toDoubleOrNull(): Double? {
    var doubleValue: Double? = null
    var validString = this
    // Drops trailing characters until the rest parses. For example, "12.5px" becomes "12.5p", then
    // "12.5", giving 12.5. Input with no parseable prefix, or an empty string, yields null.
    while (validString.isNotEmpty() && doubleValue == null) {
        try {
            doubleValue = validString.toDouble()
        } catch (e: NumberFormatException) {
            validString = validString.dropLast(1)
        }
    }
    return doubleValue
}

@Suppress("UNUSED_PARAMETER")
internal fun logCaller(tag: String) {
}

/**
 * This string cut to at most [length] characters, for logs.
 */
internal fun String.maxLength(length: Int): String = if (this.length > length) substring(0, length) else this

/**
 * A setting that the SDK gives a default to until the publisher sets it; once set by the
 * publisher, the SDK's own value no longer replaces it.
 */
internal class UserFacingProperty<T>(initial: T) {
    var value: T = initial
        private set
    var wasSetByUser: Boolean = false
        private set

    fun setByUser(newValue: T) {
        value = newValue
        wasSetByUser = true
    }

    fun setInternal(newValue: T) {
        if (!wasSetByUser) value = newValue
    }
}

/**
 * The value, or "unknown" where there is none.
 */
internal fun String?.getOrUnknown(): String = this ?: "unknown"
