/*
 * Turns a Media3 playback exception into an analytics error report on a PlayerAdapter. It decides
 * by the runtime type of the wrapped cause, not by the outer exception. Every reporting helper
 * receives the cause's fully qualified class name as the error class, and most also receive a
 * message built from the optional code and code name, plus metadata built from the outer
 * exception. A cause that matches no known type, including a missing cause, is reported through
 * the fatal variant, and that same fatal call is the fallback when a helper throws.
 */
package com.npaw.analytics.video.player.media3

import android.media.MediaCodec

import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException

import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.analytics.video.player.internal.buildBaseErrorMetadata
import com.npaw.analytics.video.player.internal.buildErrorMessage
import com.npaw.analytics.video.player.internal.fireErrorWithSwap
import com.npaw.analytics.video.player.internal.fireFatalErrorWithSwap
import com.npaw.analytics.video.player.internal.handleCryptoException
import com.npaw.analytics.video.player.internal.handleDecoderException
import com.npaw.analytics.video.player.internal.handleDecoderInitializationException
import com.npaw.analytics.video.player.internal.handleHttpDataSourceException
import com.npaw.analytics.video.player.internal.handleInvalidResponseCode
import com.npaw.analytics.video.player.internal.handleTimeoutException
import com.npaw.analytics.video.player.internal.handleUnrecognizedInputFormatException
import com.npaw.shared.extensions.Log

/**
 * The default for errorCodeName is taken from the first argument, so a caller that passes only the
 * exception gets its message as the code name; passing null explicitly overrides that.
 */
fun PlayerAdapter<*>.handleMedia3PlayerError(
    error: Exception?,
    errorCode: String? = null,
    errorCodeName: String? = error?.message
) {
    // A null exception is only logged as a warning, and no report of any kind is fired.
    if (error == null) {
        Log.analytics.warn("Cannot handle null instance of Media3 Exception")
        return
    }
    val cause = error.cause
    // Null when there is no cause; for a timeout cause it would be
    // androidx.media3.exoplayer.ExoTimeoutException.
    val exceptionType = cause?.javaClass?.name
    val code = buildErrorMessage(errorCode, errorCodeName)

    // Base metadata for the Exception
    val errorMetadata = buildBaseErrorMetadata(error)

    // Message and metadata are built before the try, so a failure while building them reaches the
    // caller instead of the fatal fallback below.
    try {
        // Branch order matters: Media3's InvalidResponseCodeException is a subclass of
        // HttpDataSourceException, so it must be tested first or response codes would never reach
        // their own helper. A null cause matches no is-branch and falls to else.
        when (cause) {
            is HttpDataSource.InvalidResponseCodeException -> {
                handleInvalidResponseCode(
                    classError = exceptionType,
                    errorMessage = code,
                    errorCodeMetadata = errorMetadata,
                    dataSpecUri = cause.dataSpec?.uri,
                    responseMessage = cause.responseMessage,
                    responseCode = cause.responseCode
                )
            }

            is HttpDataSource.HttpDataSourceException -> {
                handleHttpDataSourceException(
                    classError = exceptionType,
                    errorMessage = code,
                    errorCodeMetadata = errorMetadata,
                    dataSpecUri = cause.dataSpec?.uri,
                    type = cause.type,
                    typeOpen = HttpDataSource.HttpDataSourceException.TYPE_OPEN,
                    typeRead = HttpDataSource.HttpDataSourceException.TYPE_READ,
                    typeClose = HttpDataSource.HttpDataSourceException.TYPE_CLOSE
                )
            }

            is UnrecognizedInputFormatException -> {
                handleUnrecognizedInputFormatException(
                    classError = exceptionType,
                    errorMessage = code,
                    errorCodeMetadata = errorMetadata,
                    uri = cause.uri
                )
            }

            is BehindLiveWindowException -> {
                // Reported through fireErrorWithSwap rather than the fatal variant used by the
                // fallback paths.
                fireErrorWithSwap(
                    code = exceptionType,
                    msg = code,
                    metadata = errorMetadata.toString()
                )
            }

            is MediaCodecRenderer.DecoderInitializationException -> {
                handleDecoderInitializationException(
                    classError = exceptionType,
                    errorMessage = code,
                    errorCodeMetadata = errorMetadata,
                    codecInfo = cause.codecInfo,
                    diagnosticInfo = cause.diagnosticInfo,
                    mimeType = cause.mimeType,
                    secureDecoderRequired = cause.secureDecoderRequired
                )
            }

            is MediaCodecDecoderException -> {
                handleDecoderException(
                    classError = exceptionType,
                    errorMessage = code,
                    errorCodeMetadata = errorMetadata,
                    codecInfo = cause.codecInfo,
                    diagnosticInfo = cause.diagnosticInfo
                )
            }

            is MediaCodec.CryptoException -> {
                // Unlike the other helpers, this one gets no built message; the whole cause is
                // handed over instead.
                handleCryptoException(
                    classError = exceptionType,
                    errorCodeMetadata = errorMetadata,
                    cryptoException = cause
                )
            }

            is ExoTimeoutException -> {
                // Gets errorCodeName as it stands rather than the message combined with errorCode.
                handleTimeoutException(
                    classError = exceptionType,
                    errorCodeName = errorCodeName,
                    errorCodeMetadata = errorMetadata,
                    timeoutOperation = cause.timeoutOperation
                )
            }

            else -> {
                fireFatalErrorWithSwap(
                    code = exceptionType,
                    msg = code,
                    metadata = errorMetadata.toString()
                )
            }
        }
    } catch (e: Exception) {
        // Any exception thrown inside the when, whether while reading a cause's fields or within a
        // helper, is swallowed here. The error is then reported as fatal with the same class,
        // message and metadata.
        fireFatalErrorWithSwap(
            code = exceptionType,
            msg = code,
            metadata = errorMetadata.toString()
        )
    }
}
