/*
 * Holds the settings of one injection and passes them between Android components as a Parcelable.
 * The private parcel constructor reads the fields in exactly the order writeToParcel writes them.
 * Each nullable boolean, each nullable long and the Conditional are preceded by a 1/0 presence
 * flag. Nullable strings and the device list use Parcel's own null handling instead.
 * buildAnimationOptions turns the raw animation names and durations into AnimationOptions, and
 * injectionLog pairs the id with the timestamp.
 */
package com.valnolio.inthegametv.data

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut

internal data class Injection(
    val id: String,
    val module: String,
    val injectionTimestamp: Long,
    val timeToStay: Long,
    val active: Boolean,
    val isPause: Boolean,
    val closePostInteraction: Boolean?,
    val oncePerUser: Boolean?,
    val smartTV: Boolean?,
    val feedbackTime: Long?,
    val conditional: Conditional?,
    val templateId: String?,
    val injectionId: String?,
    val animationIn: String?,
    val animationInTime: Long?,
    val animationOut: String?,
    val animationOutTime: Long?,
    val devices: List<String>?
) : Parcelable {

    /**
     * Built anew on each read from id and injectionTimestamp; InjectionLog.matches counts two logs
     * as the same when ids are equal and timestamps differ by less than 2.
     */
    val injectionLog: InjectionLog
        get() = InjectionLog(id, injectionTimestamp)

    // Unknown or missing animations fall back to the defaults, missing durations to 150
    fun buildAnimationOptions(): AnimationOptions =
        AnimationOptions(
            AnimationIn.asAnimationIn(animationIn) ?: AnimationIn.defaultAnimation,
            animationInTime ?: 150L,
            AnimationOut.asAnimationOut(animationOut) ?: AnimationOut.defaultAnimation,
            animationOutTime ?: 150L
        )

    /**
     * Must mirror writeToParcel field for field, because a read added, dropped or reordered on one
     * side shifts every later value; a null id or module makes the !! throw.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.run {
            // A flag of 0 means the value was null; otherwise a second int follows, where nonzero
            // means true, so a written (1, 0) reads back as false.
            if (readInt() == 0) null
            else readInt() != 0
        },
        parcel.run {
            if (readInt() == 0) null
            else readInt() != 0
        },
        parcel.run {
            if (readInt() == 0) null
            else readInt() != 0
        },
        parcel.run {
            // The same presence flag, but followed by a long instead of a boolean int.
            if (readInt() == 0) null
            else readLong()
        },
        parcel.run {
            // Conditional reads its own fields from the current position of the same parcel, so it
            // must consume exactly what its writeToParcel wrote.
            if (readInt() == 0) null
            else Conditional.createFromParcel(parcel)
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.run {
            if (readInt() == 0) null
            else readLong()
        },
        parcel.readString(),
        parcel.run {
            if (readInt() == 0) null
            else readLong()
        },
        parcel.createStringArrayList()
    )

    /**
     * Field order here defines the wire layout the parcel constructor depends on; flags is only
     * passed on to Conditional.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(module)
        parcel.writeLong(injectionTimestamp)
        parcel.writeLong(timeToStay)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(if (isPause) 1 else 0)
        // A null value writes a lone 0 and a present value writes 1 plus the value, which matches
        // the one or two reads on the other side.
        closePostInteraction?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        oncePerUser?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        smartTV?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        feedbackTime?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        conditional?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeString(templateId)
        parcel.writeString(injectionId)
        parcel.writeString(animationIn)
        animationInTime?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(animationOut)
        animationOutTime?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        // createStringArrayList on the read side gives back null for a list written as null.
        parcel.writeStringList(devices)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR for the Parcelable framework to find it.
     */
    companion object CREATOR : Parcelable.Creator<Injection> {
        override fun createFromParcel(parcel: Parcel): Injection {
            return Injection(parcel)
        }

        override fun newArray(size: Int): Array<Injection?> {
            return arrayOfNulls(size)
        }
    }
}
