/*
 * Carries settings for Prebid and makes them Parcelable: a shared domain, a server account id, a
 * bundle name, a store URL, a config id, and separate tablet and phone banner sizes. writeToParcel
 * and the protected Parcel constructor handle the five strings and then the two BannerSize objects
 * in one fixed order. CREATOR calls that constructor to rebuild an instance, as
 * AdvertisementProperties does when it reads its nested value.
 */
package com.galneria.live.ads.modelo

import android.os.Parcel
import android.os.Parcelable

open class PrebidInitializationData() : Parcelable {

    var sharedDomain: String? = null
    var serverAccountId: String? = null
    var bundleName: String? = null
    var storeUrl: String? = null
    var configId: String? = null
    var tabletSize: BannerSize? = null
    var phoneSize: BannerSize? = null

    protected constructor(`in`: Parcel) : this() {
        sharedDomain = `in`.readString()
        serverAccountId = `in`.readString()
        bundleName = `in`.readString()
        storeUrl = `in`.readString()
        configId = `in`.readString()
        // BannerSize's class loader lets readParcelable find BannerSize.CREATOR. A size written as
        // null by writeParcelable comes back as null.
        tabletSize = `in`.readParcelable(BannerSize::class.java.classLoader)
        phoneSize = `in`.readParcelable(BannerSize::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sharedDomain)
        dest.writeString(serverAccountId)
        dest.writeString(bundleName)
        dest.writeString(storeUrl)
        dest.writeString(configId)
        dest.writeParcelable(tabletSize, flags)
        dest.writeParcelable(phoneSize, flags)
    }

    /**
     * Lists the fields in a different order from the parcel layout; it is for display only and has
     * no effect on parcelling.
     */
    override fun toString(): String {
        return """PrebidInitializationData{
            serverAccountId='$serverAccountId'
            bundleName='$bundleName'
            sharedDomain='$sharedDomain'
            storeUrl='$storeUrl'
            configId='$configId'
            tabletSize=$tabletSize
            phoneSize=$phoneSize
            }"""
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrebidInitializationData> = object : Parcelable.Creator<PrebidInitializationData> {
            override fun createFromParcel(parcel: Parcel): PrebidInitializationData {
                return PrebidInitializationData(parcel)
            }

            override fun newArray(size: Int): Array<PrebidInitializationData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
