/*
 * Walks a design JSON and requests every image path it finds through ImageUtils. The "0_basic"
 * section holds images itself, while the overlay, module and device sections hold child objects
 * that may each hold an "image" object mapping names to paths.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import com.google.gson.JsonObject
import com.valnolio.inthegametv.network.ITGEnvironment

/**
 * Iterate through the design to find all images used in it
 * and starts to download them in the background
 */
object ImagePreloader {

    fun JsonObject.preloadImagesInDesign(
        itgEnvironment: ITGEnvironment,
        context: Context
    ) {
        // Sections are read in order, and an exception in one, such as a missing section, skips
        // all the sections after it.
        try {
            this.getAsJsonObject("0_basic").preloadImages(itgEnvironment, context)
            this.getAsJsonObject("1_overlays").preloadImagesInChildren(itgEnvironment, context)
            this.getAsJsonObject("2_modules").preloadImagesInChildren(itgEnvironment, context)
            this.getAsJsonObject("3_devices").preloadImagesInChildren(itgEnvironment, context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun JsonObject.preloadImagesInChildren(
        itgEnvironment: ITGEnvironment,
        context: Context
    ) {
        this.entrySet()?.forEach { entry ->
            if (entry.value.isJsonObject) {
                entry.value.asJsonObject.preloadImages(itgEnvironment, context)
            }
        }
    }

    private fun JsonObject.preloadImages(
        itgEnvironment: ITGEnvironment,
        context: Context
    ) {
        try {
            this.getAsJsonObject("image")?.entrySet()
                ?.forEach { imageEntry ->
                    val imagePath = imageEntry.value.asJsonPrimitive.toString().replace("\"", "")
                    if (imagePath.isNotEmpty()) {
                        val preparedUrl = itgEnvironment.prepareResourceBiUrl(imagePath)
                        Logger.d("ImagePreloader", "preloadImages prepared url = $preparedUrl")
                        ImageUtils.loadImage(
                            context,
                            preparedUrl
                        )
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
