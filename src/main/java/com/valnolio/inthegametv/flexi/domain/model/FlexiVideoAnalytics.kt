/*
 * A parcelable model node that keeps one list of tracking strings for each video playback
 * milestone. initializeModel fills variables into every string through VarsUtils.processVars.
 * invalidateModel swaps null lists for empty ones. toFlexiAnalyticsEvent wraps the list for a
 * single milestone in a FlexiAnalyticsEvent. Layout sizes have no effect here, and the parcel
 * holds classId followed by the six lists in a fixed order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsEvent
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

data class FlexiVideoAnalytics(
    override val classId: String?,
    val impression: List<String>?,
    val start: List<String>?,
    val firstQuartile: List<String>?,
    val midpoint: List<String>?,
    val thirdQuartile: List<String>?,
    val complete: List<String>?
) : BaseFlexiP(), IFlexi<FlexiVideoAnalytics>, Parcelable {

    companion object {
        /**
         * A new instance is built on each access, with every list null until invalidateModel turns
         * them into empty lists.
         */
        val DEFAULT: FlexiVideoAnalytics
            get() = FlexiVideoAnalytics(
                classId = null,
                impression = null,
                start = null,
                firstQuartile = null,
                midpoint = null,
                thirdQuartile = null,
                complete = null
            )

        @JvmField
        val CREATOR: Parcelable.Creator<FlexiVideoAnalytics> = Creator()
    }

    class Creator : Parcelable.Creator<FlexiVideoAnalytics> {
        /**
         * The fields are read in the same order that writeToParcel writes them.
         * createStringArrayList returns null for a list that was written as null, so null fields
         * survive the round trip.
         */
        override fun createFromParcel(parcel: Parcel): FlexiVideoAnalytics {
            return FlexiVideoAnalytics(
                classId = parcel.readString(),
                impression = parcel.createStringArrayList(),
                start = parcel.createStringArrayList(),
                firstQuartile = parcel.createStringArrayList(),
                midpoint = parcel.createStringArrayList(),
                thirdQuartile = parcel.createStringArrayList(),
                complete = parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<FlexiVideoAnalytics?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each constant selects one list in toFlexiAnalyticsEvent. That when is exhaustive, so any new
     * constant needs its own branch there.
     */
    enum class FlexiVideoEvent {
        IMPRESSION,
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE
    }

    /**
     * A null list produces an event with an empty list. For example, MIDPOINT with midpoint = null
     * gives FlexiAnalyticsEvent(emptyList()), so callers get an event even before invalidateModel
     * has run.
     */
    fun toFlexiAnalyticsEvent(event: FlexiVideoEvent): FlexiAnalyticsEvent {
        return when (event) {
            FlexiVideoEvent.IMPRESSION -> FlexiAnalyticsEvent(impression ?: emptyList())
            FlexiVideoEvent.START -> FlexiAnalyticsEvent(start ?: emptyList())
            FlexiVideoEvent.FIRST_QUARTILE -> FlexiAnalyticsEvent(firstQuartile ?: emptyList())
            FlexiVideoEvent.MIDPOINT -> FlexiAnalyticsEvent(midpoint ?: emptyList())
            FlexiVideoEvent.THIRD_QUARTILE -> FlexiAnalyticsEvent(thirdQuartile ?: emptyList())
            FlexiVideoEvent.COMPLETE -> FlexiAnalyticsEvent(complete ?: emptyList())
        }
    }

    override fun initializeModel(vars: Map<String, Any?>): FlexiVideoAnalytics {
        // Any string whose processVars result is null becomes "", so each list keeps its length.
        // Three impression strings always yield three entries, and null lists stay null.
        return copy(
            impression = impression?.map { VarsUtils.processVars(it, vars) ?: "" },
            start = start?.map { VarsUtils.processVars(it, vars) ?: "" },
            firstQuartile = firstQuartile?.map { VarsUtils.processVars(it, vars) ?: "" },
            midpoint = midpoint?.map { VarsUtils.processVars(it, vars) ?: "" },
            thirdQuartile = thirdQuartile?.map { VarsUtils.processVars(it, vars) ?: "" },
            complete = complete?.map { VarsUtils.processVars(it, vars) ?: "" }
        )
    }

    override fun invalidateModel(defaultModel: FlexiVideoAnalytics?): FlexiVideoAnalytics {
        // defaultModel is not used here. Only null lists change, becoming empty lists, while
        // classId and existing contents stay as they were.
        return copy(
            impression = impression ?: emptyList(),
            start = start ?: emptyList(),
            firstQuartile = firstQuartile ?: emptyList(),
            midpoint = midpoint ?: emptyList(),
            thirdQuartile = thirdQuartile ?: emptyList(),
            complete = complete ?: emptyList()
        )
    }

    /**
     * This node has no size-dependent state, so the call does nothing.
     */
    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match the reads in createFromParcel.
        dest.writeString(classId)
        dest.writeStringList(impression)
        dest.writeStringList(start)
        dest.writeStringList(firstQuartile)
        dest.writeStringList(midpoint)
        dest.writeStringList(thirdQuartile)
        dest.writeStringList(complete)
    }
}
