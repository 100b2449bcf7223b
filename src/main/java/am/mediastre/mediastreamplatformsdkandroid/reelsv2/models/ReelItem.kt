/*
 * Holds one reel as an immutable value: display text, URLs, a prebuilt Media3 MediaItem, ad
 * display flags and optional configuration objects.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2.models

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import androidx.media3.common.MediaItem

/**
 * Data-class equality compares every field, so two reels that share an id can still be unequal.
 */
data class ReelItem (
    val id: String,
    val title: String,
    val thumbnail: String,
    val videoUrl: String,
    val mediaItem: MediaItem,
    val description: String? = null,
    val date: String? = null,
    val tags: List<String>? = null,
    val isAd: Boolean = false,
    val showAdTitle: Boolean = false,
    val showAdDescription: Boolean = false,
    val config: ConfigMain? = null,
    val msConfig: VelbeVelConfig? = null
)
