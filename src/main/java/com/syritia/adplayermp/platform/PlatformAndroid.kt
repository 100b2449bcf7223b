/*
 * Android implementations of platform helpers: logging through android.util.Log, decoding image
 * bytes into a drawable, and class checks through Java reflection.
 */
package com.syritia.adplayermp.platform

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import kotlin.reflect.KClass

enum class Severity { DEBUG, INFO, WARNING, ERROR }

/**
 * Each severity maps to the matching Log level. The throwable may be null, in which case only the
 * message is logged.
 */
fun platformLog(tag: String, message: String, severity: Severity, e: Throwable?) {
    when (severity) {
        Severity.DEBUG -> Log.d(tag, message, e)
        Severity.INFO -> Log.i(tag, message, e)
        Severity.WARNING -> Log.w(tag, message, e)
        Severity.ERROR -> Log.e(tag, message, e)
    }
}

/**
 * Encoded image bytes as downloaded.
 */
class PlatformImage(val bytes: ByteArray)

/**
 * Decodes the image, null when there is none or it can't be decoded.
 */
fun getDrawable(image: PlatformImage?, context: Context): Drawable? =
    image?.let { BitmapFactory.decodeByteArray(it.bytes, 0, it.bytes.size) }
        ?.let { BitmapDrawable(context.resources, it) }

/**
 * Answers for the backing Java class, so it is true for interfaces and false for classes and
 * enums.
 */
fun KClass<*>.isInterface(): Boolean = java.isInterface

/**
 * True when other is this class or a subtype of it. For example,
 * Any::class.isAssignableFrom(String::class) is true, and the reverse is false.
 */
fun KClass<*>.isAssignableFrom(other: KClass<*>): Boolean = java.isAssignableFrom(other.java)
