/*
 * Snapshots a sequence manager's progress as a Parcelable: the current sequence and item, the
 * remaining valid items, scheduling, the last activity's details and the target devices.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order. Nullable
 * values are preceded by an int flag of 1 or 0, and lists by their size. invalidate keeps the
 * snapshot only for a listed device and otherwise swaps in an empty one.
 */
package com.valnolio.inthegametv.itg.savingState

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.SequenceManager
import com.valnolio.inthegametv.data.OverlayKind
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.model.SequenceItem

data class ITGSequenceSavedState(
    val mode: SequenceManager.Mode,
    val currentSequence: Sequence?,
    val currentSequenceItem: SequenceItem?,
    val validSequenceItems: List<SequenceItem>,
    val activeSequenceIndex: Int,
    val nextAcceptableItem: SequenceItem?,
    val nextSequenceItemScheduleTime: Long?,
    val lastActivityId: String,
    val lastActivityOverlayKind: OverlayKind?,
    val lastActivityType: ActivityType?,
    val template: String?,
    val disregardBlockUnblock: Boolean,
    val animationOptions: AnimationOptions,
    val displayedItemsCount: Int,
    val interactionMetadata: InteractionMetadata?,
    val devices: List<Device>?,
    val initiatedByClock: Boolean,
) : Parcelable {

    /**
     * Returns this only when devices contains the given device. A null or non-matching list yields
     * a reset state: mode ALL, every sequence and item cleared, index and count at 0, and default
     * animation options.
     */
    fun invalidate(device: Device) =
        if (devices?.contains(device) == true) this
        else ITGSequenceSavedState(
            mode = SequenceManager.Mode.ALL,
            currentSequence = null,
            currentSequenceItem = null,
            validSequenceItems = emptyList(),
            activeSequenceIndex = 0,
            nextAcceptableItem = null,
            nextSequenceItemScheduleTime = null,
            lastActivityId = "",
            lastActivityOverlayKind = null,
            lastActivityType = null,
            template = null,
            disregardBlockUnblock = false,
            animationOptions = AnimationOptions.default,
            displayedItemsCount = 0,
            interactionMetadata = null,
            devices = null,
            initiatedByClock = false,
        )

    /**
     * Reads fields in the order writeToParcel writes them. A flag of 0 means null and skips the
     * payload, so any mismatch shifts every later read. Enum names go through valueOf, which
     * throws on a name it does not know.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().let { SequenceManager.Mode.valueOf(it!!) },
        parcel.readInt().let { if (it == 0) null else Sequence.CREATOR.createFromParcel(parcel) },
        parcel.readInt().let { if (it == 0) null else SequenceItem.CREATOR.createFromParcel(parcel) },
        parcel.readInt().let { count ->
            ArrayList<SequenceItem>(count)
                .apply { repeat(count) { add(SequenceItem.CREATOR.createFromParcel(parcel)) } }
        },
        parcel.readInt(),
        parcel.readInt().let { if (it == 0) null else SequenceItem.CREATOR.createFromParcel(parcel) },
        parcel.readInt().let { if (it == 0) null else parcel.readLong() },
        parcel.readString()!!,
        parcel.readInt().let { if (it == 0) null else OverlayKind.valueOf(parcel.readString()!!) },
        parcel.readInt().let { if (it == 0) null else ActivityType.valueOf(parcel.readString()!!) },
        parcel.readString(),
        parcel.readInt() != 0,
        AnimationOptions.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readInt().let { if (it == 0) null else InteractionMetadata.CREATOR.createFromParcel(parcel) },
        parcel.readInt().let {
            // Devices take a presence flag, then a count, then one name per device. For example,
            // two devices are written as 1, 2, name, name.
            if (it == 0) null else parcel.readInt().let { count ->
                ArrayList<Device>(count)
                    .apply { repeat(count) { add(Device.valueOf(parcel.readString()!!)) } }
            }
        },
        parcel.readInt() != 0,
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mode.name)
        // Each nullable object is written as 1 followed by the object, or as a lone 0. The elvis
        // branch runs only for null, because let otherwise returns Unit, which is non-null.
        currentSequence?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        currentSequenceItem?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        // Written as the size followed by each item, with no per-item flag, which relies on the
        // element type being non-null.
        parcel.writeInt(validSequenceItems.size)
        validSequenceItems.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(activeSequenceIndex)
        nextAcceptableItem?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        nextSequenceItemScheduleTime?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(lastActivityId)
        lastActivityOverlayKind?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        lastActivityType?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        // template relies on writeString's own null handling instead of a flag, and readString
        // returns it as-is.
        parcel.writeString(template)
        // Booleans are stored as ints, 1 for true; on reading, any non-zero value becomes true.
        parcel.writeInt(if (disregardBlockUnblock) 1 else 0)
        // Written with no presence flag, since the field is non-null and the reader always parses
        // it.
        animationOptions.writeToParcel(parcel, flags)
        parcel.writeInt(displayedItemsCount)
        interactionMetadata?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        devices?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { device -> parcel.writeString(device.name) }
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (initiatedByClock) 1 else 0)
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns a null-filled
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<ITGSequenceSavedState> {
        override fun createFromParcel(parcel: Parcel) = ITGSequenceSavedState(parcel)
        override fun newArray(size: Int): Array<ITGSequenceSavedState?> = arrayOfNulls(size)
    }
}
