/*
 * Holds the settings of one scheduled clock, carries them between Android components as a Parcel,
 * and turns them into an ActualClock whose trigger time is pushed back by ads. writeToParcel and
 * createFromParcel must handle the fields in the same order. Each nullable Long, object or list is
 * preceded by an int flag (0 absent, 1 present), Booleans travel as 0 or 1 ints and enums as their
 * names. Any field change must be made in both methods in step, or every later field is read from
 * the wrong bytes.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.data.Conditional
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut

data class Clock(
    val id: String,
    val clockId: String,
    val module: String,
    val effectiveTime: Long,
    val timeToStay: Long,
    val isPause: Boolean,
    val closePostInteraction: Boolean,
    val oncePerUser: Boolean,
    val feedbackTime: Long?,
    val conditional: Conditional?,
    val templateId: String?,
    val animationIn: AnimationIn,
    val animationInTime: Long,
    val animationOut: AnimationOut,
    val animationOutTime: Long,
    val devices: List<Device>?,
    val campaignId: String?,
    val typeSchedule: String?,
    val campaignCapping: CampaignCapping?,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Clock> {
        /**
         * Reads fields in exactly the order writeToParcel writes them. A null where a non-null
         * String is expected makes a !! read throw, and valueOf throws on an unknown enum name.
         */
        override fun createFromParcel(parcel: Parcel): Clock {
            return Clock(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else Conditional.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                AnimationIn.valueOf(parcel.readString()!!),
                parcel.readLong(),
                AnimationOut.valueOf(parcel.readString()!!),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else {
                    // The size int written after the presence flag sizes the list, and then that
                    // many Device names are read back.
                    val devicesSize = parcel.readInt()
                    val devices = ArrayList<Device>(devicesSize)
                    for (i in 0 until devicesSize) {
                        devices.add(Device.valueOf(parcel.readString()!!))
                    }
                    devices
                },
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else CampaignCapping.CREATOR.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<Clock?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * An absent nullable field writes only its 0 flag, so the reader skips it, while Conditional
     * and CampaignCapping write their own fields inline after the 1 flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(clockId)
        parcel.writeString(module)
        parcel.writeLong(effectiveTime)
        parcel.writeLong(timeToStay)
        parcel.writeInt(if (isPause) 1 else 0)
        parcel.writeInt(if (closePostInteraction) 1 else 0)
        parcel.writeInt(if (oncePerUser) 1 else 0)
        if (feedbackTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(feedbackTime)
        }
        if (conditional == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            conditional.writeToParcel(parcel, flags)
        }
        parcel.writeString(templateId)
        parcel.writeString(animationIn.name)
        parcel.writeLong(animationInTime)
        parcel.writeString(animationOut.name)
        parcel.writeLong(animationOutTime)
        if (devices == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(devices.size)
            devices.forEach {
                parcel.writeString(it.name)
            }
        }
        parcel.writeString(campaignId)
        parcel.writeString(typeSchedule)
        if (campaignCapping == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            campaignCapping.writeToParcel(parcel, flags)
        }
    }

    // Ads starting before the (shifted) clock time push the clock back by their duration.
    fun toPreparedClock(ads: List<AdItemMetadata>): ActualClock {
        val adItems = mutableListOf<AdItemMetadata>()
        var adTime = 0L
        // Ads are checked in list order against a threshold that grows by each accepted ad's
        // duration. With effectiveTime 10000, an ad at 5000 lasting 3000 is taken, raising the
        // threshold to 13000. Then an ad at 12000 lasting 2000 is also taken, so totalTime is
        // 15000. An ad skipped earlier is not checked again.
        ads.forEach { adItem ->
            if (adItem.timeMillis <= effectiveTime + adTime) {
                adItems.add(adItem)
                adTime += adItem.durationMillis
            }
        }
        val totalTime = effectiveTime + adTime
        return ActualClock(
            id,
            clockId,
            module,
            effectiveTime,
            totalTime,
            timeToStay,
            isPause,
            closePostInteraction,
            oncePerUser,
            feedbackTime,
            conditional,
            templateId,
            animationIn,
            animationInTime,
            animationOut,
            animationOutTime,
            devices,
            campaignId,
            typeSchedule,
            campaignCapping
        )
    }

    fun isPauseAd(): Boolean {
        // A null typeSchedule gives false.
        return typeSchedule == "pauseAd"
    }
}
