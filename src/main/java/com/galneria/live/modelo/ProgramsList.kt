/*
 * Extends Program with four EPG fields and parcels them after the parent's. The parcel constructor
 * lets super consume Program's fields first, which matches writeToParcel's super-then-own order,
 * and its own CREATOR rebuilds the subclass.
 */
package com.galneria.live.modelo

import android.os.Parcel
import android.os.Parcelable

class ProgramsList : Program {
    var srcEPG: String? = null
    var vastEPG: String? = null
    var date: String? = null
    var programList: List<Program>? = null

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        srcEPG = parcel.readString()
        vastEPG = parcel.readString()
        date = parcel.readString()
        // Elements are rebuilt through Program.CREATOR as plain Program objects, and a null list
        // written by writeTypedList comes back null.
        programList = parcel.createTypedArrayList(Program.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(srcEPG)
        parcel.writeString(vastEPG)
        parcel.writeString(date)
        parcel.writeTypedList(programList)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProgramsList> {
        override fun createFromParcel(parcel: Parcel): ProgramsList {
            return ProgramsList(parcel)
        }

        override fun newArray(size: Int): Array<ProgramsList?> {
            return arrayOfNulls(size)
        }
    }
}
