/*
 * Helpers that turn player exceptions into error reports on a PlayerAdapter. Each handle* function
 * adds exception-specific fields to the caller's JSONObject and then fires a fatal or non-fatal
 * error, with the serialised JSON as metadata. Messages are built with combineWithParentheses, and
 * all firing goes through the *WithSwap wrappers, which choose which value is reported as the
 * code. For a crypto error about insufficient output protection, the device's connected HDCP level
 * is also looked up through MediaDrm and added when it can be read.
 */
package com.npaw.analytics.video.player.internal

import android.media.MediaCodec
import android.media.MediaDrm
import android.os.Build
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.analytics.video.player.exoplayer.HDCPLevelCodes
import com.npaw.analytics.video.player.exoplayer.MediaDrmErrorCodes
import org.json.JSONObject
import java.util.UUID

/**
 * The scheme UUID passed to the MediaDrm constructor when the HDCP level is read; it is parsed
 * once when the file is loaded.
 */
private val WIDEVINE_UUID: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

// =====================================================================
// ============ INTERNAL HELPER FOR BUILDING ERROR MESSAGES ===========
// =====================================================================

internal fun combineWithParentheses(first: String?, second: Any?): String? {
    // Turns any object into text, so callers can pass numbers or enums directly; null stays null.
    val second = second?.toString()

    // For example, ("NAME", 5) gives "NAME (5)", (null, 5) gives "5", ("NAME", null) gives "NAME",
    // and two nulls give null.
    return when {
        first != null && second != null -> "$first ($second)"
        first == null -> second
        else -> first
    }
}

// =====================================================================
// =================== INTERNAL METHODS TO FIRE ERRORS =================
// =====================================================================

internal fun PlayerAdapter<*>.fireErrorWithSwap(
    code: String?,
    msg: String?,
    metadata: String?,
) {
    // Adapter options are checked first, then analytics options; if neither sets the flag, false
    // is used.
    val legacyErrorNames = this.videoAdapter?.options?.legacyErrorNames
        ?: this.videoAdapter?.analyticsOptions?.legacyErrorNames
        ?: false
    // With the flag off, which is the default, the two values trade places: a call with code
    // "ClassName" and msg "Detail" fires with code "Detail" and message "ClassName".
    val finalCode = if (legacyErrorNames) code else msg
    val finalMsg = if (legacyErrorNames) msg else code
    fireError(finalCode, finalMsg, metadata)
}

/**
 * Uses the same swap rule as fireErrorWithSwap, but reports the error through fireFatalError.
 */
internal fun PlayerAdapter<*>.fireFatalErrorWithSwap(
    code: String?,
    msg: String?,
    metadata: String?,
) {
    val legacyErrorNames = this.videoAdapter?.options?.legacyErrorNames
        ?: this.videoAdapter?.analyticsOptions?.legacyErrorNames
        ?: false
    val finalCode = if (legacyErrorNames) code else msg
    val finalMsg = if (legacyErrorNames) msg else code
    fireFatalError(finalCode, finalMsg, metadata)
}

// =====================================================================
// ================== INTERNAL SHARED ERROR HELPERS ====================
// =====================================================================
// These helper functions build common JSON error metadata and firing logic

/**
 * Builds error message from recognized error code and name
 * Format: "errorCodeName (errorCode)"
 */
internal fun buildErrorMessage(errorCode: String?, errorCodeName: String?): String? {
    // The name comes first and the code goes in parentheses; if only one of them is non-null, it
    // is returned alone.
    return combineWithParentheses(errorCodeName, errorCode)
}

/**
 * Builds the base error metadata JSON with common fields (message and stack trace)
 */
internal fun buildBaseErrorMetadata(error: Throwable): JSONObject {
    return JSONObject().apply {
        // If the throwable has no message, JSONObject.put with a null value leaves the key out.
        put("error.message", error.message)
        // The stack trace is cut to its first 10,000 characters to keep the metadata small.
        put("error.trace", error.stackTraceToString().take(10_000))
    }
}

// =====================================================================
// ================== SHARED ERROR HANDLING FUNCTIONS =================
// =====================================================================

/**
 * Handles InvalidResponseCodeException
 */
internal fun PlayerAdapter<*>.handleInvalidResponseCode(
    classError: String?,
    errorMessage: String?,
    errorCodeMetadata: JSONObject,
    dataSpecUri: Any?,
    responseMessage: String?,
    responseCode: Int,
) {
    // These puts change the caller's JSONObject in place, so it carries the added fields after
    // this call.
    if (dataSpecUri != null) errorCodeMetadata.put("dataSpec.uri", dataSpecUri.toString())
    if (responseMessage != null) errorCodeMetadata.put("responseMessage", responseMessage)
    errorCodeMetadata.put("responseCode", responseCode)

    // An invalid response code is the only handled case here that is reported as non-fatal; the
    // other handlers fire fatal errors.
    fireErrorWithSwap(classError, errorMessage, errorCodeMetadata.toString())
}

/**
 * Handles HttpDataSourceException
 */
internal fun PlayerAdapter<*>.handleHttpDataSourceException(
    classError: String?,
    errorMessage: String?,
    errorCodeMetadata: JSONObject,
    dataSpecUri: Any?,
    type: Int,
    typeOpen: Int,
    typeRead: Int,
    typeClose: Int,
) {
    if (dataSpecUri != null) errorCodeMetadata.put("dataSpec.uri", dataSpecUri.toString())
    // The type constants are passed in by the caller rather than read here, so one function serves
    // every caller that supplies its own values.
    errorCodeMetadata.put(
        "HttpDataSourceException.type",
        when (type) {
            // A known type becomes a word; any other value is written as its number, for example
            // "7".
            typeOpen -> "OPEN"
            typeRead -> "READ"
            typeClose -> "CLOSE"
            else -> type.toString()
        }
    )

    fireFatalErrorWithSwap(classError, errorMessage, errorCodeMetadata.toString())
}

/**
 * Handles UnrecognizedInputFormatException
 */
internal fun PlayerAdapter<*>.handleUnrecognizedInputFormatException(
    classError: String?,
    errorMessage: String?,
    errorCodeMetadata: JSONObject,
    uri: Any?,
) {
    if (uri != null) errorCodeMetadata.put("uri", uri.toString())
    fireFatalErrorWithSwap(classError, errorMessage, errorCodeMetadata.toString())
}

/**
 * Handles DecoderException
 */
internal fun PlayerAdapter<*>.handleDecoderException(
    classError: String?,
    errorMessage: String?,
    errorCodeMetadata: JSONObject,
    codecInfo: Any?,
    diagnosticInfo: String?,
) {
    // codecInfo is stored as the object itself, so JSONObject decides how it is written when the
    // object is turned into a string.
    if (codecInfo != null) errorCodeMetadata.put("codecInfo", codecInfo)
    if (diagnosticInfo != null) errorCodeMetadata.put("diagnosticInfo", diagnosticInfo)

    fireFatalErrorWithSwap(classError, errorMessage, errorCodeMetadata.toString())
}

/**
 * Handles DecoderInitializationException
 */
internal fun PlayerAdapter<*>.handleDecoderInitializationException(
    classError: String?,
    errorMessage: String?,
    errorCodeMetadata: JSONObject,
    codecInfo: Any?,
    diagnosticInfo: String?,
    mimeType: String?,
    secureDecoderRequired: Boolean,
) {
    if (codecInfo != null) errorCodeMetadata.put("codecInfo", codecInfo)
    if (diagnosticInfo != null) errorCodeMetadata.put("diagnosticInfo", diagnosticInfo)
    if (mimeType != null) errorCodeMetadata.put("mimeType", mimeType)
    // Always written, even when false, unlike the nullable fields above.
    errorCodeMetadata.put("secureDecoderRequired", secureDecoderRequired)

    fireFatalErrorWithSwap(classError, errorMessage, errorCodeMetadata.toString())
}

/**
 * Handles CryptoException
 */
internal fun PlayerAdapter<*>.handleCryptoException(
    classError: String?,
    errorCodeMetadata: JSONObject,
    cryptoException: MediaCodec.CryptoException,
) {
    // Matches the CryptoException's numeric code against the MediaDrmErrorCodes enum; if nothing
    // matches, the message is only the number, for example "3".
    val mediaDrmErrorCode = MediaDrmErrorCodes.values().find { it.errorCode == cryptoException.errorCode }
    val message = combineWithParentheses(mediaDrmErrorCode?.name, cryptoException.errorCode)

    // The HDCP lookup creates a MediaDrm instance, so it runs only for this one error code.
    if (cryptoException.errorCode == MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION) {
        tryAddHdcpLevel(errorCodeMetadata)
    }

    fireFatalErrorWithSwap(classError, message, errorCodeMetadata.toString())
}

/**
 * Handles TimeoutException
 */
internal fun PlayerAdapter<*>.handleTimeoutException(
    classError: String?,
    errorCodeName: String?,
    errorCodeMetadata: JSONObject,
    timeoutOperation: Any?,
) {
    fireFatalErrorWithSwap(
        classError,
        combineWithParentheses(errorCodeName, timeoutOperation),
        errorCodeMetadata.toString(),
    )
}

// =====================================================================
// ===================== INTERNAL HDCP HELPER METHOD ===================
// =====================================================================

private fun tryAddHdcpLevel(errorCodeMetadata: JSONObject) {
    // Before Android P the level is read as a string property and mapped to HDCPLevelCodes levels;
    // from P onward, connectedHdcpLevel gives the level directly. Each branch releases the
    // MediaDrm exactly once.
    fun getHdcpLevel(): Int {
        val mediaDrm = MediaDrm(WIDEVINE_UUID)
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // A string that fails to read, or that is not in the list, maps to the unknown level.
            when (runCatching { mediaDrm.getPropertyString("hdcpLevel") }.getOrNull()) {
                "Disconnected" -> HDCPLevelCodes.HDCP_NO_DIGITAL_OUTPUT.level
                "HDCP-1.x" -> HDCPLevelCodes.HDCP_V1.level
                "HDCP-2.0" -> HDCPLevelCodes.HDCP_V2.level
                "HDCP-2.1" -> HDCPLevelCodes.HDCP_V2_1.level
                "HDCP-2.2" -> HDCPLevelCodes.HDCP_V2_2.level
                "HDCP-2.3" -> HDCPLevelCodes.HDCP_V2_3.level
                "Unprotected" -> HDCPLevelCodes.HDCP_NONE.level
                "HDCP-2" -> HDCPLevelCodes.HDCP_V2.level
                else -> HDCPLevelCodes.HDCP_LEVEL_UNKNOWN.level
            }
        } else {
            // If the query throws, MediaDrm.HDCP_LEVEL_UNKNOWN is used instead.
            val result = runCatching { mediaDrm.connectedHdcpLevel }
                .getOrDefault(MediaDrm.HDCP_LEVEL_UNKNOWN)
            mediaDrm.release()
            result
        }.also { if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) mediaDrm.release() }
    }

    try {
        val hdcpLevel = getHdcpLevel()
        // The number is mapped back to an enum name; if no HDCPLevelCodes entry has that level, no
        // "hdcpLevel" key is added.
        HDCPLevelCodes.values().find { it.level == hdcpLevel }?.let { hdcpLevelCodes ->
            errorCodeMetadata.put("hdcpLevel", hdcpLevelCodes.name)
        }
    } catch (_: Throwable) {
        // If a potential exception is thrown by the API call to the MediaDrm framework,
        // we can’t use it and so skip the hdcpLevel metadata discretely
    }
}
