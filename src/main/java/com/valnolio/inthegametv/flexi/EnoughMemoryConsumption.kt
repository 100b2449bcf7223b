/*
 * Decides whether a model fits in memory before rendering. It collects .mov videos, MC images and
 * MC backgrounds, and sizes them concurrently through elementMemorySize and backgroundMemorySize
 * before summing. It then counts image layers and distinct font files. All three go to
 * FlexiMemoryEvaluator.canRender with the root view's context.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignBasic
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignFocusable
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import com.valnolio.inthegametv.flexi.utils.FlexiMemoryEvaluator
import com.valnolio.inthegametv.flexi.utils.FlexiMemoryRequirements
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * The size lookups run as async children of the caller's scope, so a failure in any of them
 * surfaces at awaitAll.
 */
internal suspend fun CoroutineScope.enoughMemoryConsumption(model: FlexiModel, controller: FlexiController): Boolean {
    // .mov videos and images that are measured through MC
    val mcElements = model.elements
        .filter { it.type == FlexiColumnKind.VIDEO && it.value?.contains(".mov") == true } +
        model.elements.filter { it.type == FlexiColumnKind.IMAGE && it.useMC() }

    // Backgrounds measured through MC; buttons pass their frames along
    val mcBackgrounds = model.elements
        .mapNotNull { element ->
            val metadata =
                if (element.type == FlexiColumnKind.BUTTON) element.frames else null
            // Only buttons pass their frames to useMC; others pass null. A focusable design checks
            // both focused and unfocused backgrounds, so one element can add two entries, and
            // designs of any other type add none.
            when (element.designs) {
                is FlexiDesignBasic -> listOfNotNull((element.designsNotNull as FlexiDesignBasic).background?.takeIf {
                    it.useMC(
                        metadata
                    )
                })

                is FlexiDesignFocusable -> listOfNotNull(
                    (element.designsNotNull as FlexiDesignFocusable).focused?.background?.takeIf {
                        it.useMC(
                            metadata
                        )
                    },
                    (element.designsNotNull as FlexiDesignFocusable).unfocused?.background?.takeIf {
                        it.useMC(
                            metadata
                        )
                    },
                )

                else -> null
            }
        }
        .flatten()

    // Summed MC size of those elements and backgrounds
    val videosSize: Long = (mcElements.map { element -> async { mcSizeElement(element, controller) } } +
        mcBackgrounds.map { background -> async { mcSizeBackground(background, controller) } })
        .awaitAll()
        .sum()

    // Counts every non-MC image element, duplicates included.
    val frodoSize = model.elements.count { it.type == FlexiColumnKind.IMAGE && !it.useMC() }
    // Counts distinct image values among non-MC backgrounds, so two buttons sharing one image add
    // 1. A missing background or image adds a null entry, which also counts once.
    val iosSize = model.elements.mapNotNull { element ->
        when (element.designs) {
            is FlexiDesignBasic -> (if ((element.designsNotNull as FlexiDesignBasic).background?.useMC() == true) null else listOf(
                (element.designsNotNull as FlexiDesignBasic).background?.image
            ))

            is FlexiDesignFocusable -> listOf(
                if ((element.designsNotNull as FlexiDesignFocusable).focused?.background?.useMC() == true) null
                else listOf((element.designsNotNull as FlexiDesignFocusable).focused?.background?.image),
                if ((element.designsNotNull as FlexiDesignFocusable).unfocused?.background?.useMC() == true) null
                else listOf((element.designsNotNull as FlexiDesignFocusable).unfocused?.background?.image),
            ).filterNotNull().flatten()

            else -> null
        }
    }.flatten().distinct().size
    // For example, 3 non-MC images plus 2 distinct background images give 5 layers.
    val layersCount = frodoSize + iosSize

    // Fonts are counted by distinct file path, and a null font list yields 0.
    val fontsSize = (model.fonts?.mapNotNull { it.files?.mapNotNull { font -> font.path } })?.flatten()?.distinct()?.size ?: 0

    return FlexiMemoryEvaluator.canRender(
        controller.root().context,
        FlexiMemoryRequirements(layersCount, fontsSize, videosSize.toDouble(), 1.0)
    )
}

/**
 * Thin wrappers used as the async bodies when summing sizes above.
 */
internal suspend fun mcSizeElement(element: FlexiElement, controller: FlexiController) = elementMemorySize(element, controller)
internal suspend fun mcSizeBackground(background: FlexiBackground, controller: FlexiController) = backgroundMemorySize(background, controller)
