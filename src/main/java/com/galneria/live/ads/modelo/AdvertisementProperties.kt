/*
 * Holds the ad settings for a section and lets them travel between Android components as a
 * Parcelable: banner and interstitial unit ids, a VAST tag, custom labels, a Prebid config id and
 * nested Prebid data. writeToParcel and the Parcel constructor move the seven fields in the same
 * order, and CREATOR rebuilds an instance by calling that constructor.
 */
package com.galneria.live.ads.modelo

import android.os.Parcel
import android.os.Parcelable

open class AdvertisementProperties() : Parcelable {

    var seccion: String? = null
    var bannerUnitId: String? = null
    var tagVast: String? = null
    var interstitialUnitId: String? = null
    private var customLabels: List<CustomLabel>? = null
    var prebidConfigId: String? = null
    private var prebidInitializationData: PrebidInitializationData? = null

    /**
     * Reads must mirror writeToParcel field for field; inserting or reordering on one side shifts
     * every later value. Null strings, a null label list and null Prebid data come back as null,
     * since the matching read calls return null for the null markers that the write calls store.
     */
    constructor(source: Parcel) : this() {
        seccion = source.readString()
        bannerUnitId = source.readString()
        tagVast = source.readString()
        interstitialUnitId = source.readString()
        customLabels = source.createTypedArrayList(CustomLabel.CREATOR)
        prebidConfigId = source.readString()
        prebidInitializationData = source.readParcelable(PrebidInitializationData::class.java.classLoader)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(seccion)
        dest.writeString(bannerUnitId)
        dest.writeString(tagVast)
        dest.writeString(interstitialUnitId)
        dest.writeTypedList(customLabels)
        dest.writeString(prebidConfigId)
        dest.writeParcelable(prebidInitializationData, flags)
    }

    override fun toString(): String {
        return """AdvertisementProperties{
            seccion='$seccion'
            bannerUnitId='$bannerUnitId'
            tagVast='$tagVast'
            interstitialUnitId='$interstitialUnitId'
            customLabels=$customLabels
            prebidConfigId='$prebidConfigId'
            }"""
    }

    companion object CREATOR : Parcelable.Creator<AdvertisementProperties> {
        override fun createFromParcel(source: Parcel): AdvertisementProperties = AdvertisementProperties(source)
        override fun newArray(size: Int): Array<AdvertisementProperties?> = arrayOfNulls(size)
    }
}
