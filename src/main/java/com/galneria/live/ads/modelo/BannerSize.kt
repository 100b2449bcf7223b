/*
 * Pairs an int width and height and makes them Parcelable, written and read back in
 * width-then-height order.
 */
package com.galneria.live.ads.modelo

import android.os.Parcel
import android.os.Parcelable

open class BannerSize : Parcelable {

    var width: Int
    var height: Int

    constructor(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    protected constructor(`in`: Parcel) {
        width = `in`.readInt()
        height = `in`.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(width)
        dest.writeInt(height)
    }

    override fun toString(): String {
        return "BannerSize{" +
                "width=" + width +
                ", height=" + height +
                '}'
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerSize> = object : Parcelable.Creator<BannerSize> {
            override fun createFromParcel(parcel: Parcel): BannerSize {
                return BannerSize(parcel)
            }

            override fun newArray(size: Int): Array<BannerSize?> {
                return arrayOfNulls(size)
            }
        }
    }

}
