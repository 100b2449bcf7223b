/*
 * Makes Template parcelable through a custom Parceler because the JSON overrides object is written
 * as its string form and rebuilt with DesignUtils.asOverrides on read.
 */
package com.valnolio.inthegametv.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.valnolio.inthegametv.utils.DesignUtils
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
data class Template(
    val id: String,
    val name: String?,
    val overrides: JsonObject?,
) : Parcelable {
    // Overrides are parcelled as their JSON string form
    private companion object : Parceler<Template> {
        /**
         * Fields are written as id, name, then overrides, and create must read them in that same
         * order or the values land in the wrong fields.
         */
        override fun Template.write(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeString(overrides?.toString())
        }

        override fun create(parcel: Parcel): Template {
            // A missing id is read back as an empty string, while name stays nullable.
            return Template(
                id = parcel.readString() ?: "",
                name = parcel.readString(),
                overrides = DesignUtils.asOverrides(parcel.readString()),
            )
        }
    }
}
