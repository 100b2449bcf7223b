/*
 * Describes a remote font as a name plus its per-style files. It answers whether a given
 * RemoteFontManager style is usable and finds the matching file. A file matches a style when its
 * style label equals, ignoring case, either the FontStyle's style or its altStyleName. The font
 * writes itself, with its file list, into a Parcel.
 */
package com.valnolio.inthegametv.data

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.utils.RemoteFontManager

data class Font(val name: String?, val files: List<FontFile>?) : Parcelable {

    /**
     * Counts as invalid only when neither BOLD nor REGULAR is valid, so a font with just a regular
     * file still counts as valid.
     */
    fun isInvalid() = !isValid(RemoteFontManager.FontStyle.BOLD)
            && !isValid(RemoteFontManager.FontStyle.REGULAR)

    fun isInvalid(fontStyle: RemoteFontManager.FontStyle) = !isValid(fontStyle)

    /**
     * Besides a matching file, it needs a non-empty name and a non-empty file list.
     */
    private fun isValid(fontStyle: RemoteFontManager.FontStyle) =
            !name.isNullOrEmpty()
                    && !files.isNullOrEmpty()
                    && files.any {
                it.style.lowercase() == fontStyle.style.lowercase()
                        || it.style.lowercase() == fontStyle.altStyleName.lowercase()
            }

    /**
     * Uses the same style match as isValid but skips the name check, so a nameless font with a
     * matching file still returns true.
     */
    fun hasFontFile(fontStyle: RemoteFontManager.FontStyle) =
            !files.isNullOrEmpty()
                    && files.any {
                it.style.lowercase() == fontStyle.style.lowercase()
                        || it.style.lowercase() == fontStyle.altStyleName.lowercase()
            }

    /**
     * Returns the first matching file, or null when files is null or no file matches.
     */
    fun getFontFile(fontStyle: RemoteFontManager.FontStyle) =
        files?.find {
            it.style.lowercase() == fontStyle.style.lowercase()
                    || it.style.lowercase() == fontStyle.altStyleName.lowercase()
        }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // Writes a 0/1 flag before the size so that a null list and an empty list stay distinct.
        // createFromParcel must read in the same order: name, flag, size, then each FontFile.
        if (files == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(files.size)
            files.forEach { it.writeToParcel(dest, flags) }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Font> = object : Parcelable.Creator<Font> {
            override fun createFromParcel(source: Parcel) = Font(
                source.readString(),
                if (source.readInt() == 0)
                    null
                else
                    MutableList(source.readInt()) {
                        // Each call reads one style string and one path string, so a size of 2
                        // reads four strings in turn.
                        FontFile.CREATOR.createFromParcel(source)
                    }
            )
            override fun newArray(size: Int): Array<Font?> = arrayOfNulls(size)
        }
    }
}
