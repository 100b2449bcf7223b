/*
 * Holds an activity id and type that can travel in a Parcel, and converts itself, or a null
 * reference, to the domain CustomActivity.
 */
package com.valnolio.inthegametv.data

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.domain.model.CustomActivity

data class CustomActivityResponse(
  val id : String,
  val type : String) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(type)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CustomActivityResponse> = object : Parcelable.Creator<CustomActivityResponse> {
      // Reads id then type, the order writeToParcel wrote them; both must be non-null, since !!
      // throws on a null read.
      override fun createFromParcel(source: Parcel) = CustomActivityResponse(
          source.readString()!!,
          source.readString()!!
      )

      override fun newArray(size: Int): Array<CustomActivityResponse?> = arrayOfNulls(size)
    }

    /**
     * Extension on a nullable receiver, so it can be called on a missing response and then returns
     * null instead of a CustomActivity.
     */
    fun CustomActivityResponse?.toDomain(): CustomActivity? {
      if (this != null) {
        return CustomActivity(
            id,
            type)
      } else {
        return null
      }
    }
  }
}
