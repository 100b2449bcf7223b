/*
 * Holds video stream settings (an enabled flag, frame rate, frame size and base URL) and moves
 * them across Android Parcels. The parcel constructor reads fields in the same order writeToParcel
 * writes them, so the two must change together. DEFAULT gives a disabled instance with preset size
 * and rate.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.network.onFixedHost

data class FlexiVideoMetadata(
    override val classId: String?,
    val enabled: Boolean,
    val fps: Int,
    val width: Int,
    val height: Int,
    val baseUrl: String
) : BaseFlexiP(), Parcelable
{
    companion object {
        const val DEFAULT_FPS = 22
        const val DEFAULT_WIDTH = 852
        const val DEFAULT_HEIGHT = 480
        const val DEFAULT_BASE_URL = "https://stream.videohost.example/"

        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiVideoMetadata> {
            override fun createFromParcel(parcel: Parcel): FlexiVideoMetadata {
                return FlexiVideoMetadata(parcel)
            }

            override fun newArray(size: Int): Array<FlexiVideoMetadata?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Each read calls getDEFAULT and builds a new instance, so the base URL is looked up again
         * every time: the environment value when present, otherwise the fixed constant passed
         * through onFixedHost.
         */
        @get:JvmName("DEFAULT") val DEFAULT: FlexiVideoMetadata get() = getDEFAULT()
        fun getDEFAULT(): FlexiVideoMetadata {
            return FlexiVideoMetadata(
                classId = null,
                enabled = false,
                fps = DEFAULT_FPS,
                width = DEFAULT_WIDTH,
                height = DEFAULT_HEIGHT,
                baseUrl = LibraryModule.environment.mcURL ?: DEFAULT_BASE_URL.onFixedHost()
            )
        }
    }

    // The Boolean comes back from an Int, where any nonzero value is true; the non-null assertion
    // on baseUrl throws if the parcel holds null in that slot.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun describeContents(): Int
    {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.writeString(classId)
        parcel.writeInt(if (enabled) 1 else 0) // Convert Boolean to Int
        parcel.writeInt(fps)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(baseUrl)
    }
}
