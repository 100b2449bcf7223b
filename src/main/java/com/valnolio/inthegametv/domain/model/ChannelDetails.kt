/*
 * Holds a channel's settings and parses its additionalPageSettings JSON with Gson when asked,
 * falling back to defaults if parsing throws. Most of these readers parse the JSON again each time
 * they are used; logLevels parses it once. The add methods build a new list, merge items into it
 * by id, and return a copy holding that list. Instances cross Android Parcels through a
 * hand-written writeToParcel and Creator, which must stay in the same field order, with a 0/1
 * presence flag before each nullable module, list and live value.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.valnolio.inthegametv.data.LeaderboardMode
import com.valnolio.inthegametv.data.Modules
import com.valnolio.inthegametv.data.SortingType
import com.valnolio.inthegametv.data.Template
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import kotlinx.parcelize.parcelableCreator

data class ChannelDetails(
    val channelId: String,
    val name: String,
    val accountId: String,
    val additionalPageSettings: String,
    val slug: String,
    val accountName: String?,
    val streamUrl: String?,
    val modules: Modules?,
    val templates: List<Template>?,
    var flexis: List<Flexi>?,
    val clocks: List<Clock>?,
    val sequence: List<Sequence>?,
    val mainProductId: String?,
    val direction: String?,
    val categoryId: String?,
    val secondsBetweenMessages: String?,
    val cheersLimit: String?,
    val live: Int?,
    val sortingType: String,
    val leaderboardMode: String,
    val leaderboardTimePeriod: String,
    val leaderboardShowUsers: String?,
    val scheduling: String?,
    val initTime: Long,
) : Parcelable {
    /**
     * Recomputed on each access; a null clocks list gives an empty list rather than null.
     */
    val pauseAdClocks: List<Clock>
        get() = clocks?.filter { it.isPauseAd() } ?: listOf()

    /**
     * Parses the JSON again on every access; any exception, from parsing or from reading the
     * result, goes to the fallback.
     */
    val scheduleRelativeToInit: Boolean
        get() = try {
            val gson = Gson()
            val type = ScheduleClockPrefs::class.java
            val scheduleClockPrefs = gson.fromJson(this.additionalPageSettings, type)
            scheduleClockPrefs.scheduleRelativeToInit
        } catch (e: Exception) {
            e.printStackTrace()
            // Fallback when the settings can't be read as ScheduleClockPrefs: only scheduling
            // exactly equal to "session" gives true.
            scheduling == "session"
        }

    /**
     * An empty [LoggerPrefs.Logs.level] enables levels 1, 2 and 3; a missing one enables none
     */
    val logLevels: Set<Int> by lazy {
        // Unlike the other readers, this runs once on first access and is cached; a copy() gets
        // its own lazy value, computed from its own settings.
        try {
            val gson = Gson()
            val type = LoggerPrefs::class.java
            val loggerPrefs = gson.fromJson(this.additionalPageSettings, type)
            val level = loggerPrefs.logs.level
            // Worked cases: level [] gives {1, 2, 3}, level [2, 2] gives {2}, and level null gives
            // an empty set.
            if (level != null && level.isEmpty()) {
                setOf(1, 2, 3)
            } else
                level?.toSet() ?: setOf()
        } catch (e: Exception) {
            e.printStackTrace()
            // If the settings can't be read, every log level is disabled.
            setOf()
        }
    }

    /**
     * Example: with send true and users ["a"], foreignId "b" gives false; with users [] any
     * foreignId, even null, gives true.
     */
    fun shouldSendLogs(foreignId: String?): Boolean = try {
        val gson = Gson()
        val type = LoggerPrefs::class.java
        val loggerPrefs = gson.fromJson(this.additionalPageSettings, type)
        // Sending requires send == true and a users list that either contains foreignId or is
        // empty. A missing users list gives false.
        loggerPrefs.logs.send == true && (loggerPrefs.logs.users?.contains(foreignId) == true ||
                loggerPrefs.logs.users?.isEmpty() ?: false)
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /**
     * Parses on every call; show false, show null or a parse failure all give false.
     */
    fun shouldShowQuickLogs(): Boolean = try {
        val gson = Gson()
        val type = LoggerPrefs::class.java
        val loggerPrefs = gson.fromJson(this.additionalPageSettings, type)
        loggerPrefs.logs.show == true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /**
     * Stored once when the object is built; only the exact lowercase "rtl" counts, and copy()
     * recomputes it from the new direction.
     */
    val isRtl: Boolean = direction == "rtl"

    /**
     * Compares the stored string with each SortingType key; an unmatched value falls back to
     * COINS.
     */
    fun sortingTypeAsEnum(): SortingType =
        SortingType.values().firstOrNull { it.key == sortingType } ?: SortingType.COINS

    /**
     * An unmatched leaderboardMode string falls back to CHANNEL.
     */
    fun leaderboardModeAsEnum(): LeaderboardMode =
        LeaderboardMode.values().firstOrNull { it.key == leaderboardMode }
            ?: LeaderboardMode.CHANNEL

    /**
     * The merge runs on a new mutable list, so the list held by this instance keeps its contents.
     */
    fun addFlexi(flexi: Flexi): ChannelDetails {
        val newFlexis = flexis.orEmpty().toMutableList()

        // Replace a flexi with the same id, otherwise append it
        val existingFlexisIndex = newFlexis
            .indexOfFirst { it.id == flexi.id }

        // indexOfFirst returns -1 when no id matches, and -1 is outside indices, so that case
        // appends.
        if (existingFlexisIndex in newFlexis.indices)
            newFlexis[existingFlexisIndex] = flexi
        else
            newFlexis.add(flexi)

        return copy(flexis = newFlexis)
    }

    /**
     * Items are merged one at a time, so a later item can replace an earlier one with the same id:
     * merging [A1, A2] into an empty list gives [A2].
     */
    fun addFlexis(flexisToAdd: List<Flexi>): ChannelDetails {
        val newFlexis = flexis.orEmpty().toMutableList()
        flexisToAdd.forEach { flexi ->

            // Replace a flexi with the same id, otherwise append it
            val existingFlexisIndex = newFlexis
                .indexOfFirst { it.id == flexi.id }

            if (existingFlexisIndex in newFlexis.indices)
                newFlexis[existingFlexisIndex] = flexi
            else
                newFlexis.add(flexi)
        }

        return copy(flexis = newFlexis)
    }

    /**
     * Same replace-or-append by id as addFlexi, applied to sequences; a null sequence list is
     * treated as empty.
     */
    fun addSequence(sequenceToAdd: Sequence): ChannelDetails {
        val newSequences = sequence.orEmpty().toMutableList()

        val existingSequenceIndex = newSequences
            .indexOfFirst { it.id == sequenceToAdd.id }

        if (existingSequenceIndex in newSequences.indices)
            newSequences[existingSequenceIndex] = sequenceToAdd
        else
            newSequences.add(sequenceToAdd)

        return copy(sequence = newSequences)
    }

    /**
     * The sequence is merged first and its flexis are then merged into that copy, so the returned
     * instance has both changes.
     */
    fun addSequence(sequenceToAdd: SequenceExtended) =
        addSequence(sequenceToAdd.sequence).addFlexis(sequenceToAdd.flexis)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the argument order read in createFromParcel. Each nullable
     * module, list or live value is preceded by 1 for present or 0 for null, and each present list
     * also by its size.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(channelId)
        out.writeString(name)
        out.writeString(accountId)
        out.writeString(additionalPageSettings)
        out.writeString(slug)
        out.writeString(accountName)
        out.writeString(streamUrl)
        if (modules == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            modules.writeToParcel(out, flags)
        }
        if (templates == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(templates.size)
            templates.forEach { it.writeToParcel(out, flags) }
        }
        if (flexis == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // flexis is a var, so Kotlin can't smart-cast it after the null check; !! and ?. are
            // used instead.
            out.writeInt(flexis!!.size)
            flexis?.forEach {
                it.writeToParcel(
                    out,
                    flags
                )
            }
        }
        if (clocks == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(clocks.size)
            clocks.forEach { it.writeToParcel(out, flags) }
        }
        if (sequence == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(sequence.size)
            sequence.forEach { it.writeToParcel(out, flags) }
        }
        out.writeString(mainProductId)
        out.writeString(direction)
        out.writeString(categoryId)
        out.writeString(secondsBetweenMessages)
        out.writeString(cheersLimit)
        if (live == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(live)
        }
        out.writeString(sortingType)
        out.writeString(leaderboardMode)
        out.writeString(leaderboardTimePeriod)
        out.writeString(leaderboardShowUsers)
        out.writeString(scheduling)
        out.writeLong(initTime)
    }

    class Creator : Parcelable.Creator<ChannelDetails> {
        override fun createFromParcel(parcel: Parcel): ChannelDetails {
            // Reads fields in the exact order writeToParcel wrote them; the !! reads line up with
            // constructor parameters declared as non-null String.
            return ChannelDetails(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Modules.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else {
                    // Example: flag 1, size 2, then two items gives a two-element list; flag 0
                    // gives null and no size is read.
                    val size = parcel.readInt()
                    List(size) { parcelableCreator<Template>().createFromParcel(parcel) }
                },
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    List(size) { parcelableCreator<Flexi>().createFromParcel(parcel) }
                },
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    List(size) { Clock.CREATOR.createFromParcel(parcel) }
                },
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    List(size) { Sequence.CREATOR.createFromParcel(parcel) }
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
            )
        }

        /**
         * The array starts with every slot null; the caller fills it.
         */
        override fun newArray(size: Int): Array<ChannelDetails?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelDetails> = Creator()
    }
}
