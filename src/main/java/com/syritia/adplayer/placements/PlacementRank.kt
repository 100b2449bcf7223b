/*
 * Orders placements so the most prominent one compares greatest. Floating against non-floating is
 * settled first by visibility, then by visible percent times priority, then by placement type
 * rank, and last by hash code. Two ranks that share every constructor value share a hash code and
 * so compare as equal.
 */
package com.syritia.adplayer.placements

import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.platform.log

data class PlacementRank(
    val exposure: Exposure,
    val priority: Int,
    val isVisible: Boolean,
    val placementType: PlacementType,
    val sdkConfig: SdkConfig,
    val playerTag: PlayerTag?,
    val label: String?
) : Comparable<PlacementRank> {
    private val TAG = "pCompare($label)"
    /**
     * Private and never set true in this class, so the log calls below stay silent.
     */
    private var printLogs = false

    /**
     * True when any part of the placement is hidden past its left or right edge.
     */
    internal val isSideScrolling = exposure.hiddenOffset.left > 0 || exposure.hiddenOffset.right > 0
    /**
     * Computed as a Long, so for example 50 percent at priority 3 gives 150, which beats 80
     * percent at priority 1 (80).
     */
    private val combinedRank: Long
        get() = exposure.visiblePercent.value.toLong() * priority

    override fun compareTo(other: PlacementRank): Int {
        if (printLogs) {
            log(TAG, "compareTo() called with: label = $label, other = ${other.label}")
        }
        // A visible non-floating placement outranks a floating one; a hidden one loses only when
        // the floating one is visible, and two hidden ones fall through to the combined rank.
        if (other.placementType is PlacementType.Floating && placementType !is PlacementType.Floating) {
            if (isVisible) {
                if (printLogs) {
                    log(TAG, "other is floating and this is visible. side scrolling is ${exposure.isSideScrolling()}")
                }
                return 1
            } else {
                if (other.isVisible) {
                    if (printLogs) {
                        log(TAG, "other is floating and this is not visible")
                    }
                    return -1
                }
            }
        } else {
            // A floating placement loses to any visible non-floating one.
            if (placementType is PlacementType.Floating && other.placementType !is PlacementType.Floating) {
                if (other.isVisible) {
                    if (printLogs) {
                        log(TAG, "this is floating and other is visible. side scrolling is ${other.exposure.isSideScrolling()} [$label]")
                    }
                    return -1
                }
            }
        }

        if (combinedRank != other.combinedRank) {
            if (printLogs) {
                log(TAG, "combined rank compare ($label)[$combinedRank] vs (${other.label})[${other.combinedRank}]")
            }
            return combinedRank.compareTo(other.combinedRank)
        } else if (placementType != other.placementType) {
            if (printLogs) {
                log(TAG, "type compare ($label)[$placementType] vs (${other.label})[${other.placementType}]")
            }
            return placementType.rank.compareTo(other.placementType.rank)
        } else {
            if (printLogs) {
                log(TAG, "hash code compare")
            }
            // Fall back to hash codes to break ties
            return this.hashCode().compareTo(other.hashCode())
        }
    }

    /**
     * Adds the derived combinedRank and leaves out sdkConfig, playerTag and label.
     */
    override fun toString(): String {
        return "PlacementRank(exposure=$exposure, priority=$priority, isVisible=$isVisible, placementType=$placementType, combinedRank=$combinedRank)"
    }
}
