/*
 * Loads an image for a resource path, cuts it into a grid of equal frames and hands them to a
 * callback, while a separate helper recycles and clears such frame lists. prepareSlices resolves
 * the URL, loads the bitmap through a callback-based loader, then calls splitImage, which walks
 * rows and then columns.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.graphics.Bitmap
import com.valnolio.inthegametv.di.LibraryModule

object SpriteUtils {
    fun MutableList<Bitmap>.recycleSprites() {
        try {
            // An exception is only logged, so bitmaps after the failing one stay unrecycled and
            // the list is not cleared.
            this.forEach { it.recycle() }
            this.clear()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun String.prepareSlices(
        context: Context,
        rectangleWidthSize: Int,
        margin: Int = 0,
        rectangleHeightSize: Int? = null,
        rowsCount: Int = 1,
        onReady: (List<Bitmap>) -> Unit
    ) {
        ImageUtils.loadImageAsBitmap(
            LibraryModule.environment.prepareResourceBiUrl(this),
            context
        ) { bitmap ->
            val gifImages =
                try {
                    // A null bitmap and an IllegalArgumentException from createBitmap both give an
                    // empty list, so onReady still runs with no frames.
                    bitmap?.splitImage(
                        rectangleWidthSize,
                        margin,
                        rectangleHeightSize,
                        rowsCount
                    ).orEmpty()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    emptyList()
                }
            onReady(gifImages)
        }
    }

    private fun Bitmap.splitImage(
        rectangleWidthSize: Int,
        margin: Int = 0,
        rectangleHeightSize: Int? = 0,
        rowsCount: Int = 1,
    ): MutableList<Bitmap> {
        val chunkedImages = mutableListOf<Bitmap>()

        val step = rectangleWidthSize + margin
        // Example: width 330, size 100 and margin 10 give step 110 and (330 - 10) / 110 = 2
        // columns, starting at x 10 and 120.
        val columnCount = (this.width - margin) / step

        for (row in 0 until rowsCount)
            for (column in 0 until columnCount) {
                chunkedImages.add(
                    Bitmap.createBitmap(
                        /* source = */ this,
                        /* x = */ (column * step + margin).coerceAtMost(this.width),
                        /* y = */ (rectangleHeightSize ?: rectangleWidthSize).coerceAtMost(this.height) * row,
                        /* width = */ rectangleWidthSize,
                        /* height = */ (rectangleHeightSize ?: rectangleWidthSize).coerceAtMost(
                            this.height
                        )
                    )
                )
            }
        return chunkedImages
    }
}
