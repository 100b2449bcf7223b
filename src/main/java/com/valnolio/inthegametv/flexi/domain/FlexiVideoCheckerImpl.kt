/*
 * Keeps a flexi model only when every video element in its object grid and gallery has a URL whose
 * HEAD request yields a last-modified value; null elements and other kinds pass. Each passing
 * video element gets that value written onto it in place. The same model instance is returned, or
 * null on any failed check or exception.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import kotlin.coroutines.cancellation.CancellationException

class FlexiVideoCheckerImpl(private val networkCallExecutor: INetworkCallExecutor) : FlexiVideoChecker {

    override suspend fun validateVideo(flexi: FlexiModel?): FlexiModel? {
        try{
            var isValid = true

            if(flexi?.objects.orEmpty().isNotEmpty()) {
                flexi?.objects.orEmpty().forEach {
                    // Since && short-circuits, no further elements are validated or requested
                    // after the first failure.
                    it.rows.forEach { r ->
                        r.columns.forEach { col ->
                            isValid = isValid && validateElement(col.element)
                        }
                    }
                }
            }
            // A null model yields null, and without a gallery only the grid result decides.
            if(flexi == null || flexi.objectsGallery == null){
                return if(isValid) flexi else null
            }
            // The gallery is checked even when the objects already failed
            var isGalleryValid = true
            flexi.objectsGallery.orEmpty().forEach { el ->
                isGalleryValid = isGalleryValid && validateElement(el)
            }
            return if(isValid && isGalleryValid) flexi else null
        }
        catch (ex: CancellationException) {
            // Rethrown so coroutine cancellation is not turned into a null result.
            throw ex
        }
        catch (ex: Exception) {
            // Any other exception rejects the whole model by returning null.
            ex.printStackTrace()
            return null
        }

    }

    private suspend fun validateElement(flexiElement: FlexiElement?): Boolean{
        if(flexiElement == null){
            return true
        }
        if(flexiElement.type != FlexiColumnKind.VIDEO) {
            return true
        }
        if(flexiElement.value.isNullOrEmpty()){
            return false
        }
        val lastModified =
            networkCallExecutor.executeHeadAndGetLastModified(flexiElement.value!!)
        if (lastModified != null) {
            flexiElement.lastModified = lastModified
        }
        return lastModified != null
    }


}
