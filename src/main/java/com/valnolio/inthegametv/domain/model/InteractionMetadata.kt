/*
 * Carries three optional tags (campaign, parent, parentId) for an interaction and makes them
 * Parcelable. The companion factories build new values for a clock, an injection or an analytics
 * module. The inherit methods copy an existing value, keep its campaign and replace only the
 * parent fields. writeToParcel and CREATOR must keep the same three-string order.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

data class InteractionMetadata(
    val campaign: String? = null,
    val parent: String? = null,
    val parentId: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InteractionMetadata> = object : Parcelable.Creator<InteractionMetadata> {
            override fun createFromParcel(parcel: Parcel): InteractionMetadata {
                // Reads in the order writeToParcel writes: campaign, parent, parentId. A null that
                // was written reads back as null, so all three fields stay nullable.
                return InteractionMetadata(parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<InteractionMetadata?> {
                return arrayOfNulls(size)
            }
        }

        internal fun fromAnalyticsModule(analyticsModule: AnalyticsModule): InteractionMetadata {
            // parent is the module's name in lower case; campaign and parentId stay null.
            return InteractionMetadata(parent = analyticsModule.name.lowercase())
        }

        internal fun buildClockMetadata(clock: ActualClock): InteractionMetadata {
            return InteractionMetadata(
                campaign = clock.campaignId,
                parent = "clock",
                parentId = clock.clockId
            )
        }

        internal fun buildInjectionMetadata(id: String?): InteractionMetadata {
            return InteractionMetadata(
                parent = "inject",
                parentId = id
            )
        }
    }

    fun inherit(id: String, activityType: ActivityType): InteractionMetadata {
        // copy keeps this value's campaign, so the child stays tied to the same campaign while
        // parent and parentId are replaced.
        return copy(parent = activityType.name.lowercase(), parentId = id)
    }

    /**
     * Only parent changes, so parentId from this value is kept as it was.
     */
    fun inherit(analyticsModule: AnalyticsModule) =
        copy(parent = analyticsModule.name.lowercase())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(campaign)
        dest.writeString(parent)
        dest.writeString(parentId)
    }
}
