/*
 * Models one layout element, whose kind comes from its type string, and moves it through several
 * stages. initializeModel substitutes vars and fills in defaults. invalidateModel validates the
 * element and returns null when it should be dropped. The buildWith* methods return copies with
 * the placeholder tokens in value replaced by runtime data. invalidateActualSizes sizes rect first
 * and feeds rect's pixel size to designs and timerTemplate, so rect and designs must be non-null
 * by then; both model passes default them. The Parcelable code writes fields in a fixed order,
 * with 0/1 presence ints for nullable parts, and CREATOR must read them back in exactly that
 * order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.utils.UrlUtils
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToInt
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processCacheBuster
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processTimestamp
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars
import kotlinx.parcelize.parcelableCreator

/**
 * Only value, frames, index, lastModified, isValueProvidedByMapping and manifest can be reassigned
 * after construction; typeAsString is read only through the derived type property.
 */
data class FlexiElement(
    override val classId: String?,
    private val typeAsString: String?,
    var value: String?,
    val placeholder: String?,
    val sound: String?,
    val loop: Boolean?,
    val actions: List<FlexiAction>,
    val rect: FlexiVideoRect?,
    val designs: BaseFlexiDesign?,
    val videoAnalytics: FlexiVideoAnalytics?,
    val timerTemplate: List<FlexiElement>?,
    var frames: FlexiVideoMetadata?,
    val analytics: FlexiAnalytics?,
    var index: Int = 0,
    var lastModified: String? = null,
    var isValueProvidedByMapping: Boolean = false,
    var manifest: FlexiFrameResolver.Manifest? = null
) : BaseFlexiP(), IFlexi<FlexiElement>, Parcelable {

    companion object {
        /**
         * Written into sound by invalidateModel whenever sound does not parse to a float in 0..1.
         */
        private const val SECONDARY_SOUND_DEFAULT = "0"

        /**
         * Must mirror writeToParcel field for field; a field added to one side at a different
         * position shifts every later read.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FlexiElement> = object : Parcelable.Creator<FlexiElement> {
            override fun createFromParcel(parcel: Parcel): FlexiElement {
                // Arguments are positional in constructor order, which is also the write order in
                // writeToParcel.
                return FlexiElement(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) {
                        // A first int of 0 means loop was null when written, so no second int
                        // follows.
                        null
                    } else {
                        // The second int holds the Boolean itself, 1 for true.
                        parcel.readInt() != 0
                    },
                    List(parcel.readInt()) { FlexiAction.CREATOR.createFromParcel(parcel) },
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // The designs argument that follows uses readParcelable because
                        // writeToParcel used writeParcelable, which records the concrete class, so
                        // a BaseFlexiDesign subtype comes back as the same subtype.
                        FlexiVideoRect.CREATOR.createFromParcel(parcel)
                    },
                    parcel.readParcelable(FlexiElement::class.java.classLoader),
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        FlexiVideoAnalytics.CREATOR.createFromParcel(parcel)
                    },
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // After the presence flag comes the child count; each child is then read
                        // recursively by this same CREATOR.
                        List(parcel.readInt()) {
                            CREATOR.createFromParcel(parcel)
                        }
                    },
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        FlexiVideoMetadata.CREATOR.createFromParcel(parcel)
                    },
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        FlexiAnalytics.CREATOR.createFromParcel(parcel)
                    },
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // Matches manifest!!.writeToParcel on the write side, placed after its
                        // presence flag.
                        parcelableCreator<FlexiFrameResolver.Manifest>().createFromParcel(parcel)
                    }
                )
            }

            override fun newArray(size: Int): Array<FlexiElement?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns true only for a value whose last URI path segment ends in .gif, in any case, with
     * frames enabled. For example, a value ending in /anim.GIF?v=1 has the last segment anim.GIF,
     * because the query is not part of the path, so the result depends on frames.enabled. A null
     * or empty value gives no segment, so the result is false.
     */
    fun useMC(): Boolean {
        val uri = Uri.parse(value ?: "")
        val path = uri.lastPathSegment

        return if (path?.endsWith(suffix = ".gif", ignoreCase = true) == true) {
            frames?.enabled == true
        } else {
            false
        }
    }

    /**
     * For VIDEO elements, every destination segment equal to "analytics" is renamed, so
     * ["analytics","event"] becomes ["videoAnalytics","event"]. All other segments, and all other
     * element types, pass through unchanged.
     */
    override fun applyMappingList(
        destination: FlexiMappingDestination,
        values: List<String>,
        node: IFlexiP?
    ) {
        if (type == FlexiColumnKind.VIDEO) {
            applyMappingInternal(destination.copy(segments = destination.segments.map {
                // map analytics mapping to videoAnalytics
                if (it == "analytics") "videoAnalytics" else it
            }), values, node)
        } else {
            applyMappingInternal(destination, values, node)
        }
    }

    /**
     * Only BUTTON elements take an index. The post-increment gives this button lastIndex and
     * returns lastIndex + 1; for example, 3 stores 3 and returns 4. Other types return lastIndex
     * untouched, so numbering stays dense across buttons.
     */
    override fun indexElements(lastIndex: Int): Int {
        var currentIndex = lastIndex
        if (type == FlexiColumnKind.BUTTON) {
            index = currentIndex++
        }
        return currentIndex
    }

    /**
     * Checks valuePreprocessed rather than value, and is true when any of the four user balance
     * tokens appears. A null value gives false.
     */
    fun isRefreshable(): Boolean {
        val value = valuePreprocessed ?: return false

        return value.contains("{user.accountExpoints}") ||
                value.contains("{user.channelExpoints}") ||
                value.contains("{user.accountCoins}") ||
                value.contains("{user.channelCoins}")
    }

    /**
     * Recomputed on every access; a null typeAsString yields NONE.
     */
    val type: FlexiColumnKind
        get() = typeAsString?.let {
            FlexiColumnKind.asColumnType(it)
        } ?: FlexiColumnKind.NONE

    /**
     * Replaces the four answer tokens in value, and in each action whose value is a StringValue. A
     * null field on dataItem blanks its token.
     */
    fun buildWithDataItem(dataItem: DataItem): FlexiElement {
        return copy(
            value = value?.replace("{answer.text}", dataItem.text ?: "")
                ?.replace("{answer.image}", dataItem.image ?: "")
                ?.replace("{answer.votesAsPercentage}", dataItem.votesAsPercentage ?: "")
                ?.replace("{answer.votes}", dataItem.votes ?: ""),
            actions = actions.map { action ->
                action.copy(
                    value = (action.value as? FlexiAction.FlexiActionValue.StringValue)?.let {
                        // A null inner string becomes "" after the replacements.
                        it.copy(value = (action.value as? FlexiAction.FlexiActionValue.StringValue)?.value
                            ?.replace("{answer.text}", dataItem.text ?: "")
                            ?.replace("{answer.image}", dataItem.image ?: "")
                            ?.replace("{answer.votesAsPercentage}", dataItem.votesAsPercentage ?: "")
                            ?.replace("{answer.votes}", dataItem.votes ?: "")
                            ?: ""
                        )
                    }
                )
            }
        )
    }

    fun buildWithPrize(prize: String): FlexiElement {
        return copy(
            value = value?.replace("{quiz.prize}", prize)
        )
    }

    /**
     * Must run before valuePreprocessed is read, because that getter deletes {activity.title} for
     * BUTTON and LABEL elements.
     */
    fun buildWithActivityTitle(title: String): FlexiElement {
        return copy(
            value = value?.replace("{activity.title}", title)
        )
    }

    /**
     * Worked example with duration 10000 and time 2500: {timer.progress} becomes 75 and
     * {timer.progressReversed} becomes 25 for a LABEL. A duration of 0 or less replaces both with
     * "0", which avoids dividing by zero. {timer.ss} is the total number of rounded seconds, not
     * seconds within a minute: 3723000 ms gives 3723.
     */
    fun buildWithTimer(duration: Long, time: Long): FlexiElement {
        return copy(
            value = value
                ?.replace("{timer.progress}",
                    if (value!!.contains("{timer.progress}") && duration > 0) {
                        (if (type == FlexiColumnKind.LABEL) {
                            ((100 - (time.toDouble() / duration)*100)).roundToInt()
                        } else {
                            // Types other than LABEL get the unrounded Double's toString, for
                            // example 75.0 instead of 75.
                            100 - (time.toDouble() / duration)*100
                        }).toString()
                    } else "0")
                ?.replace("{timer.progressReversed}",
                    if (value!!.contains("{timer.progressReversed}") && duration > 0) {
                        (if (type == FlexiColumnKind.LABEL) {
                            ((time.toDouble() / duration)*100).roundToInt()
                        } else {
                            (time.toDouble() / duration)*100
                        }).toString()
                    } else "0")
                ?.replace("{timer.hhMMss}",
                    if (value!!.contains("{timer.hhMMss}")) {
                        // Reads time as milliseconds after midnight UTC: 3723000 formats as
                        // 01:02:03, and durations of 24 hours or more wrap around.
                        LocalTime.ofInstant(Instant.ofEpochMilli(time), ZoneOffset.UTC)
                            .format(DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US))
                    } else "0")
                ?.replace("{timer.MMss}",
                    if (value!!.contains("{timer.MMss}")) {
                        // The hour is dropped, so 3723000 formats as 02:03.
                        LocalTime.ofInstant(Instant.ofEpochMilli(time), ZoneOffset.UTC)
                            .format(DateTimeFormatter.ofPattern("mm:ss", Locale.US))
                    } else "0")
                ?.replace("{timer.ss}", (time / 1000.0).roundToInt().toString())
        )
    }

    /**
     * A null correctAnswer, or a null field on it, replaces the token with an empty string.
     */
    fun buildWithCorrectAnswer(correctAnswer: DataItem?): FlexiElement {
        return copy(
            value = value
                ?.replace("{correctAnswer.text}", correctAnswer?.text ?: "")
                ?.replace("{correctAnswer.image}", correctAnswer?.image ?: "")
        )
    }

    /**
     * Same rule as buildWithCorrectAnswer, for the wrongAnswer tokens.
     */
    fun buildWithWrongAnswer(wrongAnswer: DataItem?): FlexiElement {
        return copy(
            value = value
                ?.replace("{wrongAnswer.text}", wrongAnswer?.text ?: "")
                ?.replace("{wrongAnswer.image}", wrongAnswer?.image ?: "")
        )
    }

    /**
     * Combines the matches from this node (through super) with those from videoAnalytics, from
     * every action, from rect and from designs.
     */
    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        val flexi = super.findNodesByClassId(classId)
        return concatenate(
            flexi,
            videoAnalytics?.findNodesByClassId(classId),
            actions.map { it.findNodesByClassId(classId) }.flatten(),
            rect?.findNodesByClassId(classId),
            designs?.findNodesByClassId(classId)
        )
    }

    /**
     * A null or non-numeric sound gives 0f.
     */
    val soundAsFloat: Float
        get() = sound?.toFloatOrNull() ?: 0f

    /**
     * Only BUTTON and LABEL are rewritten: <br> in any case becomes a newline and {activity.title}
     * is removed. Other types return value as is.
     */
    val valuePreprocessed: String?
        get() = if (supportMultipleLines) {
            value?.replace("<br>", "\n", true)
                ?.replace("{activity.title}", "")
        } else value

    /**
     * Throws if designs is null; after initializeModel or invalidateModel, designs is always set.
     */
    val designsNotNull: BaseFlexiDesign
        get() = designs!!

    fun isMultipleLine(): Boolean {
        return supportMultipleLines && value?.contains("<br>", true) == true
    }

    private val supportMultipleLines: Boolean get() = type == FlexiColumnKind.BUTTON ||
            type == FlexiColumnKind.LABEL

    /**
     * Runs vars through the string fields, then the child models, and defaults any missing parts.
     * frames is kept or defaulted only for VIDEO, IMAGE and BUTTON, and cleared to null for other
     * types. analytics gets no default, and actions are left as they are.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiElement {
        return copy(
            classId = VarsUtils.processVars(classId, vars),
            value = VarsUtils.processVars(value, vars),
            placeholder = VarsUtils.processVars(placeholder, vars),
            sound = VarsUtils.processVars(sound, vars),
            loop = loop ?: false,
            rect = rect?.initializeModel(vars) ?: FlexiVideoRect.DEFAULT,
            videoAnalytics = videoAnalytics?.initializeModel(vars) ?: FlexiVideoAnalytics.DEFAULT,
            analytics = analytics?.initializeModel(vars),
            designs = designs?.initializeModel(type, BaseFlexiDesign.DesignMode.BASIC, vars) ?: if (type.isFocusable) {
                // isFocusable is tested first, so a focusable type takes the focusable default
                // even if a later branch would also match it.
                FlexiDesignFocusable.DEFAULT
            } else if (type == FlexiColumnKind.VIDEO || type == FlexiColumnKind.TIMER) {
                FlexiDesignBasic.DEFAULT_NO_BACKGROUND
            } else if (type == FlexiColumnKind.QRCODE) {
                FlexiDesignBasic.DEFAULT_TRANSPARENT_BACKGROUND
            } else if (type == FlexiColumnKind.LABEL) {
                FlexiDesignBasic.DEFAULT_TRANSPARENT_BACKGROUND
            } else if (type == FlexiColumnKind.PROGRESS_BAR) {
                FlexiDesignBasic.DEFAULT_PROGRESS_BAR
            } else {
                FlexiDesignBasic.DEFAULT
            },
            timerTemplate = timerTemplate
                ?.mapNotNull { item -> item.initializeModel(vars) },
            frames = if (type == FlexiColumnKind.VIDEO || type == FlexiColumnKind.IMAGE || type == FlexiColumnKind.BUTTON) {
                frames ?: FlexiVideoMetadata.DEFAULT
            } else {
                null
            }
        )
    }

    /**
     * value goes through processCacheBuster and then processTimestamp. The element is dropped
     * (null) when its type is NONE, when it is a BUTTON with no valid action, when it is a
     * PROGRESS_BAR with an empty value, or when it is an IMAGE, VIDEO or QRCODE whose value is not
     * a valid URL. Otherwise, it returns a copy with the defaults filled in.
     */
    override fun invalidateModel(defaultModel: FlexiElement?): FlexiElement? {
        // Processing happens before the checks, so URL validation sees the processed string.
        val mappedValue = value?.let {
            it.processCacheBuster()
        }?.let {
            it.processTimestamp()
        }

        if (type == FlexiColumnKind.NONE) {
            return null
        }

        // A button survives if at least one action reports isValid.
        if (type == FlexiColumnKind.BUTTON && (actions.isEmpty() || actions.all { !it.isValid() })) {
            return null
        }

        if (type == FlexiColumnKind.PROGRESS_BAR && mappedValue.isNullOrEmpty()) {
            return null
        }

        if (type == FlexiColumnKind.IMAGE || type == FlexiColumnKind.VIDEO || type == FlexiColumnKind.QRCODE) {
            if (mappedValue == null || !UrlUtils.isValidUrl(mappedValue)) {
                return null
            }
        }

        return copy(
            value = mappedValue ?: "",
            sound = if (validateSoundValue(sound)) {
                sound
            } else {
                SECONDARY_SOUND_DEFAULT
            },
            rect = rect?.invalidateModel() ?: FlexiVideoRect.DEFAULT,
            videoAnalytics = videoAnalytics?.invalidateModel() ?: FlexiVideoAnalytics.DEFAULT,
            designs = designs?.invalidateModel(type, BaseFlexiDesign.DesignMode.BASIC) ?: if (type.isFocusable) {
                FlexiDesignFocusable.DEFAULT
            } else if (type == FlexiColumnKind.VIDEO || type == FlexiColumnKind.TIMER) {
                FlexiDesignBasic.DEFAULT_NO_BACKGROUND
            } else if (type == FlexiColumnKind.QRCODE || type == FlexiColumnKind.IMAGE || type == FlexiColumnKind.LABEL) {
                // Unlike initializeModel, IMAGE is listed here and so gets the transparent default
                // when it has no designs.
                FlexiDesignBasic.DEFAULT_TRANSPARENT_BACKGROUND
            } else if (type == FlexiColumnKind.PROGRESS_BAR) {
                FlexiDesignBasic.DEFAULT_PROGRESS_BAR
            } else {
                FlexiDesignBasic.DEFAULT
            },
            timerTemplate = timerTemplate
                ?.mapNotNull { item -> item.invalidateModel(null) },
            frames = if (type == FlexiColumnKind.VIDEO || type == FlexiColumnKind.IMAGE || type == FlexiColumnKind.BUTTON) {
                frames ?: FlexiVideoMetadata.DEFAULT
            } else {
                null
            }
        )
    }

    /**
     * Bounds are inclusive: "0" and "1" pass, "1.5" fails, and null or non-numeric input becomes
     * -1 and fails.
     */
    private fun validateSoundValue(soundValue: String?): Boolean {
        val castToFloat = soundValue?.toFloatOrNull() ?: -1f
        return castToFloat in 0f..1f
    }

    /**
     * The order matters: rect is sized against the container first, then designs against the
     * screen width and rect's pixel size, then each timer child inside rect's pixel box. The
     * portrait sizes are ignored and null is passed down. The call requires rect and designs to be
     * non-null, which holds after either model pass.
     */
    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        rect!!.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight,
            null,
            null
        )
        // The !! on the val designs also smart-casts it, so the next call needs no second check.
        designs!!.invalidateActualSizes(screenWidth)
        designs.invalidateActualSizes(
            rect.widthPixels,
            rect.heightPixels,
            screenWidth,
            screenHeight,
            null,
            null
        )
        // Timer children treat this element's pixel box as their container.
        timerTemplate?.forEach {
            it.invalidateActualSizes(
                rect.widthPixels.toDouble(),
                rect.heightPixels.toDouble(),
                screenWidth,
                screenHeight,
                null,
                null
            )
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Nullable parts are written as 1 followed by the body, or 0 alone. loop uses two ints and
     * timerTemplate writes its count before its children.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(classId)
            writeString(typeAsString)
            writeString(value)
            writeString(placeholder)
            writeString(sound)
            if (loop == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (loop) 1 else 0)
            }
            writeInt(actions.size)
            actions.forEach {
                it.writeToParcel(this, flags)
            }
            if (rect == null) {
                writeInt(0)
            } else {
                writeInt(1)
                rect.writeToParcel(this, flags)
            }
            // writeParcelable records null and the class itself, so designs needs no separate
            // presence flag.
            writeParcelable(designs, flags)
            if (videoAnalytics == null) {
                writeInt(0)
            } else {
                writeInt(1)
                videoAnalytics.writeToParcel(this, flags)
            }
            if (timerTemplate == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(timerTemplate.size)
                timerTemplate.forEach {
                    it.writeToParcel(this, flags)
                }
            }
            if (frames == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // !! is needed because frames is a var property, which Kotlin will not smart-cast
                // after the null check; manifest below is handled the same way.
                frames!!.writeToParcel(this, flags)
            }
            if (analytics == null) {
                writeInt(0)
            } else {
                writeInt(1)
                analytics.writeToParcel(this, flags)
            }
            writeInt(index)
            writeString(lastModified)
            writeInt(if (isValueProvidedByMapping) 1 else 0)
            if (manifest == null) {
                writeInt(0)
            } else {
                writeInt(1)
                manifest!!.writeToParcel(this, flags)
            }
        }
    }
}
