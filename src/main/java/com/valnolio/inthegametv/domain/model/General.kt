/*
 * Carries a game stage string through an Android Parcel using hand-written Parcelable code.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

data class General(val gameStage: String): Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(gameStage)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android needs to rebuild the object
         * from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<General> = Creator()
    }

    class Creator : Parcelable.Creator<General> {
        /**
         * If readString returns null, the !! throws, because gameStage cannot be null.
         */
        override fun createFromParcel(source: Parcel): General = General(source.readString()!!)

        override fun newArray(size: Int): Array<General?> = arrayOfNulls(size)
    }
}
