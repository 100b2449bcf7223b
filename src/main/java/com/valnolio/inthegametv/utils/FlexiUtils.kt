/*
 * Helpers for Flexi content: an MD5-based id string, Gson parsing of Flexi JSON into the domain
 * model, and lookup of the enclosing ITGOverlayView. Parse failures print their stack trace and
 * return null.
 */
package com.valnolio.inthegametv.utils

import android.view.View
import com.google.gson.Gson
import com.valnolio.inthegametv.ITGOverlayView
import com.valnolio.inthegametv.flexi.data.model.FlexiModelResponse
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object FlexiUtils {

    internal fun genId(str: String) =
        md5(str)

    private fun md5(s: String): String {
        try {
            val instance: MessageDigest = MessageDigest.getInstance("MD5")
            instance.update(s.toByteArray())
            val digest: ByteArray = instance.digest()
            val stringBuffer = StringBuffer()
            for (i in digest.indices) {
                // Each digest byte becomes two uppercase hex digits plus a space, so a 16-byte
                // digest yields a 48-character string.
                stringBuffer.append(String.format("%02X ", digest[i]))
            }
            return stringBuffer.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    internal fun parseFlexi(json: String): FlexiModel? {
        return try {
            FlexiModelResponse.toDomain(
                Gson()
                    .fromJson(json, FlexiModelResponse::class.java)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun View.requireOverlay(): ITGOverlayView {
        var view = this.parent
        // Walks up the parent chain and stops at the first ancestor that is an ITGOverlayView.
        while(view !is ITGOverlayView) {
            view = view.parent
        }
        return (view as ITGOverlayView)
    }
}
