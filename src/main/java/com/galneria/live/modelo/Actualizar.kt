/*
 * Carries app update details (minimum version, current version, background image, update URL and
 * text) between Android components as a Parcelable. All five fields are nullable strings and are
 * written and read in one fixed order.
 */
package com.galneria.live.modelo

import android.os.Parcel
import android.os.Parcelable

class Actualizar () : Parcelable {

    var minVersion : String? = null
    var versionActual : String? = null
    var imagenFondo : String? = null
    var urlActualizar : String? = null
    var texto : String? = null

    /**
     * The reads must follow exactly the order used in writeToParcel, because a Parcel has no field
     * names. Changing one side alone shifts every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        minVersion = parcel.readString()
        versionActual = parcel.readString()
        imagenFondo = parcel.readString()
        urlActualizar = parcel.readString()
        texto = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(minVersion)
        parcel.writeString(versionActual)
        parcel.writeString(imagenFondo)
        parcel.writeString(urlActualizar)
        parcel.writeString(texto)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Actualizar> {
        override fun createFromParcel(parcel: Parcel): Actualizar {
            return Actualizar(parcel)
        }

        override fun newArray(size: Int): Array<Actualizar?> {
            return arrayOfNulls(size)
        }
    }

}
