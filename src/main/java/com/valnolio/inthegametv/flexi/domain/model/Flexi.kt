/*
 * Wraps a FlexiModel as a parcelable activity of type FLEXI whose answers cannot be edited.
 * prefetchResources gathers image references from the model and starts one prefetch per reference
 * on the IO dispatcher. prepare must run before the model is laid out: it numbers the elements,
 * replaces the model with its invalidated copy, then computes actual sizes against the container
 * and screen. Portrait dimensions reach the model and the vertical portrait rect only when the
 * launch portrait type is VERTICAL.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.utils.UrlUtils

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Flexi(

    var flexiModel: FlexiModel,
    override val id: String,
    val name: String,
    val points: FlexiPointsData?,
    val subType: Int?,
    var lastIndex: Int = 0,

    ) : Parcelable, IActivity {

    override fun getActivityType(): ActivityType = ActivityType.FLEXI

    override fun isAnswerEditable(): Boolean = false

    /**
     * Collects the launch background, gallery images, object backgrounds, image elements inside
     * columns and row backgrounds, in that order. Duplicates are kept, so the same URL is
     * prefetched once per occurrence. Because each async runs inside withContext, the scope waits
     * for every child, so the returned Deferreds have already completed.
     */
    override suspend fun prefetchResources(prefetchImageDelegate: (suspend (String) -> Unit)): List<Deferred<Unit>> = coroutineScope {
        withContext(Dispatchers.IO) {
            val imagesList =
                listOf(flexiModel.launch?.background?.image ?: "")
                    .plus(
                        flexiModel.objectsGallery?.filter { it.type == FlexiColumnKind.IMAGE }
                            ?.map { it.value.orEmpty() }.orEmpty()
                    ).plus(flexiModel.objects.orEmpty().map { it.background?.image })
                    .plus(
                        flexiModel.objects.orEmpty().map {
                            // Nested rows and columns are flattened here, and mapNotNull drops
                            // columns with no image value; the other groups can still hold nulls.
                            it.rows.map { row ->
                                row.columns.mapNotNull { column ->
                                    column.element?.takeIf { element ->
                                        element.type == FlexiColumnKind.IMAGE
                                    }?.value
                                }
                            }.flatten()
                        }.flatten()
                    ).plus(
                        flexiModel.objects.orEmpty().map {
                            it.rows.map { row -> row.background?.image }
                        }.flatten()
                    )
            imagesList.map {
                async {
                    // A missing image reaches the delegate as an empty string, not null.
                    prefetchImageDelegate(it ?: "")
                }
            }
        }
    }

    private fun prefetchPollResources(template: FlexiPollTemplate): List<String> =
        (template.preEngagement.elements + template.postEngagement.elements)
            .map(::prefetchElementResources)
            .flatten()

    /**
     * Unlike the poll version, both the right and wrong post-engagement screens contribute
     * resources.
     */
    private fun prefetchQuizResources(template: FlexiQuizTemplate): List<String> =
        (template.preEngagement.elements + template.postEngagementRight.elements + template.postEngagementWrong.elements)
            .map(::prefetchElementResources)
            .flatten()

    /**
     * Yields up to four strings. The background entry is never null because of orEmpty, so an
     * element with no basic design still adds "". The focused and unfocused entries appear only
     * for BUTTON elements.
     */
    private fun prefetchElementResources(flexiElement: FlexiElement) = listOfNotNull(
        flexiElement.value.orEmpty().takeIf {
            // The element value counts only for IMAGE elements whose value UrlUtils accepts as a
            // URL.
            flexiElement.type == FlexiColumnKind.IMAGE && UrlUtils.isValidUrl(it)
        },
        (flexiElement.designs as? FlexiDesignBasic)?.background?.image.orEmpty(),
        flexiElement.takeIf { it.type == FlexiColumnKind.BUTTON }?.let { (it.designs as? FlexiDesignFocusable)?.focused?.background?.image.orEmpty() },
        flexiElement.takeIf { it.type == FlexiColumnKind.BUTTON }?.let { (it.designs as? FlexiDesignFocusable)?.unfocused?.background?.image.orEmpty() }
    )

    fun prepare(
        containerWidth: Int,
        containerHeight: Int,
        screenWidth: Int,
        screenHeight: Int,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        //indexing children
        lastIndex = flexiModel.indexElements(0)

        // The size pass runs on the returned copy, so it must follow this reassignment.
        flexiModel = flexiModel.invalidateModel()
        flexiModel.invalidateActualSizes(
                containerWidth = containerWidth.toDouble(),
                containerHeight = containerHeight.toDouble(),
                screenWidth = screenWidth.toDouble(),
                screenHeight = screenHeight.toDouble(),
                portraitContainerWidth = portraitContainerWidth?.takeIf { flexiModel.launch?.mobile?.portrait?.type == FlexiPortraitType.VERTICAL },
                portraitContainerHeight = portraitContainerHeight?.takeIf { flexiModel.launch?.mobile?.portrait?.type == FlexiPortraitType.VERTICAL })
        // the vertical portrait rect is sized against the portrait container, or cleared otherwise
        flexiModel.launch?.mobile?.portrait?.takeIf { it.vertical != null }?.let {
            // When both portrait dimensions are given, the existing rect is invalidated, or
            // DEFAULT is used when it is missing. Otherwise the rect is set to null.
            it.vertical?.rect = if (portraitContainerWidth != null && portraitContainerHeight != null && flexiModel.launch?.mobile?.portrait?.type == FlexiPortraitType.VERTICAL) {
                (flexiModel.launch?.mobile?.portrait?.vertical?.rect?.invalidateModel() ?: FlexiVideoRect.DEFAULT)
                    .apply {
                        // The portrait container serves as this rect's container, and its own
                        // portrait arguments are null.
                        invalidateActualSizes(
                            containerWidth = portraitContainerWidth,
                            containerHeight = portraitContainerHeight,
                            screenWidth = screenWidth.toDouble(),
                            screenHeight = screenHeight.toDouble(),
                            portraitContainerWidth = null,
                            portraitContainerHeight = null
                        )
                    }
            } else null
        }
    }
}
