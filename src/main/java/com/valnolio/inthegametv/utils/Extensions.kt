/*
 * Extension helpers for URI parsing, dp conversion, orientation, color alpha, hex color parsing
 * and pressed-state tracking on touch.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

internal fun String?.asUri(): Uri? {
    return try {
        Uri.parse(this)
    } catch (e: Exception) {
        null
    }
}

/**
 * Scales by screen density and rounds, e.g. 16 dp at density 2.75 gives 44; a null context returns
 * the number unscaled.
 */
internal fun Int.dpToPixel(context: Context?) =
    context?.let { (this * it.applicationContext.resources.displayMetrics.density).roundToInt() }
        ?: this

internal fun Double.dpToPixel(context: Context?) =
    context?.let { (this.toFloat() * it.applicationContext.resources.displayMetrics.density).roundToInt() }
        ?: this.roundToInt()

internal fun Context.isPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && !DeviceUtils.isTV(this)
    }

fun adjustAlpha(color: Int, factor: Float): Int {
    // Only alpha is scaled: alpha 255 with factor 0.5 gives 127.5, rounded to 128, while red,
    // green and blue stay as given.
    val alpha = (Color.alpha(color) * factor).roundToInt()
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    return Color.argb(alpha, red, green, blue)
}

/**
 * Distinct JVM names avoid a signature clash with the same-named top-level functions, which
 * compile to the same parameter types.
 */
@JvmName("adjustAlphaOf")
fun Int.adjustAlpha(factor: Float): Int = adjustAlpha(this, factor)

fun String?.parseHexColorSafely(): Int? =
    try {
        // Input is trimmed first; null input, or text that Color.parseColor rejects, gives null.
        this?.trim()?.let(Color::parseColor)
    } catch (e: Exception) {
        null
    }

@JvmName("parseHexColorSafelyOf")
fun parseHexColorSafely(color: String?): Int? = color.parseHexColorSafely()

internal fun View.setupPressedListener(onPressedChanged: (view: View, pressed: Boolean) -> Unit) {
    setOnTouchListener { view: View, event: MotionEvent ->
        if (view.isFocusable) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    onPressedChanged.invoke(view, true)
                }

                // Pressed stays true only while the raw screen position lies inside the view.
                MotionEvent.ACTION_MOVE -> {
                    onPressedChanged.invoke(
                        view,
                        isViewContains(event.rawX.roundToInt(), event.rawY.roundToInt())
                    )
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    onPressedChanged.invoke(view, false)
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        false
    }
}

internal fun View.isViewContains(rx: Int, ry: Int): Boolean {
    val l = IntArray(2)
    this.getLocationOnScreen(l)
    val x = l[0]
    val y = l[1]
    val w = this.width
    val h = this.height
    // Edges are inclusive: a view at (100, 200) sized 50 by 40 contains (150, 240).
    return !(rx < x || rx > x + w || ry < y || ry > y + h)
}
