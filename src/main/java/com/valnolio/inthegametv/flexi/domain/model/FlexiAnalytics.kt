/*
 * Holds a list of impression URLs, substitutes variables into them and turns them into an
 * analytics event. initializeModel returns a new copy instead of changing this one. The object is
 * parceled by hand as classId followed by the string list.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsEvent
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars

data class FlexiAnalytics(
    override val classId: String?,
    val impression: List<String?>?,
) : BaseFlexiP(), Parcelable {

    fun toAnalyticsEvent(): FlexiAnalyticsEvent? {
        // A null or empty impression list gives no event. Null entries are dropped, so a list
        // holding only nulls yields an event with no URLs.
        return impression?.let {
            if (it.isNotEmpty()) {
                FlexiAnalyticsEvent(
                    analyticsUrls = it.filterNotNull(),
                )
            } else {
                null
            }
        }
    }

    fun initializeModel(vars: Map<String, Any?>): FlexiAnalytics {
        return FlexiAnalytics(
            classId = classId,
            impression = impression?.map {
                // A null result from variable processing becomes an empty string, so the
                // initialized list keeps its size and order but has no null entries.
                it.processVars(
                    vars = vars,
                ) ?: ""
            },
        )
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classId)
        parcel.writeStringList(impression)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiAnalytics> {

            // Reads in the same order as writeToParcel; a null list written by writeStringList
            // comes back as null.
            override fun createFromParcel(parcel: Parcel) = FlexiAnalytics(
                classId = parcel.readString(),
                impression = parcel.createStringArrayList(),
            )

            override fun newArray(size: Int): Array<FlexiAnalytics?> = arrayOfNulls(size)
        }
    }
}
