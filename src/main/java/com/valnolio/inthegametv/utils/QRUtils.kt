/*
 * Renders text as a square QR code bitmap on a background dispatcher, either as white modules on
 * transparent pixels or as black on white. Both suspend extensions return null for a null receiver
 * or a failed encode, and otherwise set every pixel from the encoded matrix.
 */
package com.valnolio.inthegametv.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.EnumMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object QRUtils {

    suspend fun String?.genQR(size: Int = 1024): Bitmap? {
        return withContext(Dispatchers.Default) {
            if (this@genQR == null) return@withContext null
            val width = size
            val height = size

            //no border around the QR code
            val borderWidth = 0

            // A zero margin drops the quiet zone so the code fills the whole size. Level L keeps
            // the least redundancy, which leaves the most room for content.
            val hins = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hins[EncodeHintType.MARGIN] = borderWidth
            hins[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
            // The writer scales the modules up to the requested size. Content too large for a QR
            // code makes it throw, and the exception is logged and turned into a null result.
            val matrix: BitMatrix = try {
                QRCodeWriter().encode(
                    this@genQR, BarcodeFormat.QR_CODE,
                    width, height, hins
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                return@withContext null
            }

            Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888
            ).apply {
                // Pixels are set one by one, so the default size of 1024 means 1,048,576 setPixel
                // calls, all run on Dispatchers.Default.
                for (x in 0 until width) {
                    for (y in 0 until height) {
                        val color = when (matrix.get(x, y)) {
                            // Unset modules stay transparent, so the code reads only against a
                            // darker backdrop.
                            true -> Color.WHITE
                            else -> Color.TRANSPARENT
                        }
                        setPixel(x, y, color)
                    }
                }
            }
        }
    }

    suspend fun String?.genBlackWhiteQR(size: Int = 500): Bitmap? {
        return withContext(Dispatchers.Default) {
            if (this@genBlackWhiteQR == null) return@withContext null
            val width = size
            val height = size

            //no border around the QR code
            val borderWidth = 0

            val hins = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hins[EncodeHintType.MARGIN] = borderWidth
            hins[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
            val matrix: BitMatrix = try {
                QRCodeWriter().encode(
                    this@genBlackWhiteQR, BarcodeFormat.QR_CODE,
                    width, height, hins
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                return@withContext null
            }

            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                for (x in 0 until width) {
                    for (y in 0 until height) {
                        // In this opaque variant, set modules are black and all others white, and
                        // the default size of 500 gives 250,000 pixels.
                        setPixel(
                            x, y,
                            when (matrix[x, y]) {
                                true -> Color.BLACK
                                else -> Color.WHITE
                            }
                        )
                    }
                }
            }
        }
    }
}
