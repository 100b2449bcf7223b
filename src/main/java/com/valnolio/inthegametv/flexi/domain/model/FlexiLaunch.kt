package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.utils.DurationUtils
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars
import kotlinx.parcelize.parcelableCreator

/**
 * Model representing launch parameters for a flexible interaction.
 *
 * This class defines properties that control how and when an interactive overlay is displayed,
 * combining configuration for visual elements, timing and mobile-specific behaviour with
 * support for interaction types such as polls and quizzes.
 *
 * Implements:
 * - [IFlexi] for flexible model operations and transformations
 * - [Parcelable] for serialization support
 *
 * @property classId Class identifier used to find nodes
 * @property overlapVideoRect Whether the interaction overlaps the video rectangle
 * @property videoRect Position and size configuration of the video within the interaction area
 * @property background Background configuration for the interaction overlay
 * @property sound Sound level for the interaction, as a string
 * @property analytics Analytics configuration
 * @property animations Animation configurations of the interaction
 * @property objectFit Whether the video should fit (true) or fill the available space
 * @property closeable Whether the interaction can be closed
 * @property waitOnReady Time to wait once ready
 * @property duration Duration string for which the interaction should be displayed
 * @property mobile Mobile-specific configuration
 * @property type Type of interaction as a string, matched against [FlexiInteractionType]
 * @property interactionId Identifier of the interaction
 * @property feedbackTimeSeconds Feedback time in seconds
 */
data class FlexiLaunch(
    override val classId: String?,
    val overlapVideoRect: Boolean,
    val videoRect: FlexiVideoRect?,
    val background: FlexiLaunchBackground?,
    val sound: String?,
    val analytics: FlexiAnalytics?,
    val animations: FlexiAnimations?,
    val objectFit: Boolean?,
    val closeable: Boolean,
    val waitOnReady: Long?,
    val duration: String?,
    val mobile: FlexiMobile?,
    val type: String?,
    val interactionId: String?,
    val feedbackTimeSeconds: Int?
) : BaseFlexiP(), IFlexi<FlexiLaunch>, Parcelable {

    /**
     * Enum representing the possible interaction types supported.
     */
    enum class FlexiInteractionType {
        /**
         * NONE also acts as the fallback for any type string that matches no constant.
         */
        QUIZ, POLL, NONE
    }

    /**
     * Returns the interaction type as a strongly-typed enum.
     *
     * @return FlexiInteractionType enum value matching the type string (ignoring case), or NONE if no match
     */
    fun getTypeAsEnum(): FlexiInteractionType =
        FlexiInteractionType.values()
            .firstOrNull {
                // The comparison ignores case, so "poll" and "Poll" both give POLL. A null type
                // never matches and yields NONE.
                it.name.equals(type, true)
            } ?: FlexiInteractionType.NONE

    /**
     * Returns the waitOnReady value with null safety, defaulting to 0 if null.
     *
     * @return Wait time
     */
    fun getWaitOnReadyNotNull(): Long = waitOnReady ?: 0L

    /**
     * Finds and returns all nodes with the specified class ID in this structure.
     *
     * This implementation searches through nested components including:
     * - This launch configuration itself
     * - Video rectangle
     * - Background
     * - Analytics
     * - Animations
     * - Mobile configuration
     *
     * @param classId Class identifier to search for
     * @return List of matching nodes with the specified class ID
     */
    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        // Null results from absent children are passed straight to concatenate alongside the
        // matches from this node.
        return concatenate(
            super.findNodesByClassId(classId),
            videoRect?.findNodesByClassId(classId),
            background?.findNodesByClassId(classId),
            analytics?.findNodesByClassId(classId),
            animations?.findNodesByClassId(classId),
            mobile?.findNodesByClassId(classId)
        )
    }

    /**
     * Returns the sound value as a float, defaulting to 1.0 if it is missing or not a number.
     *
     * @return Sound level as a float value
     */
    fun getSoundAsFloat(): Float = sound?.toFloatOrNull() ?: 1.0f

    /**
     * Determines the appropriate video mode (FIT or FILL) based on the objectFit property.
     *
     * @return FlexiVideoMode enum value indicating how video should be displayed
     */
    val flexiVideoMode: FlexiVideoMode
        get() = if (objectFit == true) FlexiVideoMode.FIT else FlexiVideoMode.FILL

    /**
     * Parses the duration string into seconds.
     *
     * @return Duration in seconds as an Int, or null
     */
    val durationAsSeconds: Int? get() = DurationUtils.parseDuration(duration)

    /**
     * Initializes the model by processing variable references in nested components
     * and applying default values where appropriate.
     *
     * @param vars Map of variables for substitution in string properties
     * @return Initialized model with all values resolved
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiLaunch {
        // Nested parts that are null are replaced by their DEFAULT instances after substitution,
        // so the returned model has non-null videoRect, animations, background and mobile.
        // Analytics is left as it was.
        val videoRect = this.videoRect?.initializeModel(vars) ?: FlexiVideoRect.DEFAULT
        val animations = this.animations?.initializeModel(vars) ?: FlexiAnimations.DEFAULT
        val background = this.background?.initializeModel(vars) ?: FlexiLaunchBackground.DEFAULT
        // This local holds the duration string after variable substitution and is copied into
        // duration; the sound string is processed separately as mainSound.
        val sound = VarsUtils.processVars(this.duration, vars)
        val classId = VarsUtils.processVars(this.classId, vars)
        val mainSound = VarsUtils.processVars(this.sound, vars)
        val mobile: FlexiMobile = this.mobile?.initializeModel(vars) ?: FlexiMobile.DEFAULT
        return copy(
            classId = classId,
            videoRect = videoRect,
            background = background,
            sound = mainSound,
            animations = animations,
            duration = sound,
            mobile = mobile
        )
    }

    /**
     * Validates and corrects model properties, ensuring they conform to required ranges and constraints.
     *
     * @param defaultModel Not used by this model
     * @return Validated model with corrected properties
     */
    override fun invalidateModel(defaultModel: FlexiLaunch?): FlexiLaunch {
        // Missing videoRect, animations, background and mobile are replaced by their DEFAULT
        // instances. Analytics, type, interactionId, feedbackTimeSeconds and duration pass through
        // unchanged.
        val videoRect = this.videoRect?.invalidateModel() ?: FlexiVideoRect.DEFAULT
        // The sound is kept only when it parses to a float from 0 to 1 inclusive; otherwise it
        // becomes "1". For example, "0.5" stays, while "1.5", "abc" and null all become "1". A
        // value that passes the check is never null, so the empty-string fallback is not reached.
        val sound: String = if (validateSoundValue(this.sound)) this.sound ?: "" else "1"
        val animations: FlexiAnimations = this.animations?.invalidateModel() ?: FlexiAnimations.DEFAULT
        val background: FlexiLaunchBackground = this.background?.invalidateModel() ?: FlexiLaunchBackground.DEFAULT
        // A missing objectFit becomes true, so an invalidated model uses FIT mode.
        val objectFit: Boolean = this.objectFit ?: true
        // A missing waitOnReady becomes 30 here, while getWaitOnReadyNotNull returns 0 for a model
        // that has not been invalidated.
        val waitOnReady: Long = this.waitOnReady ?: 30
        val mobile: FlexiMobile = this.mobile?.invalidateModel() ?: FlexiMobile.DEFAULT
        return copy(
            videoRect = videoRect,
            background = background,
            sound = sound,
            animations = animations,
            objectFit = objectFit,
            waitOnReady = waitOnReady,
            mobile = mobile
        )
    }

    /**
     * Calculates and updates any actual pixel values needed for rendering.
     * For FlexiLaunch, this delegates the calculation to the videoRect component,
     * without the portrait container dimensions.
     *
     * @param containerWidth Width of the container
     * @param containerHeight Height of the container
     * @param screenWidth Width of the screen
     * @param screenHeight Height of the screen
     * @param portraitContainerWidth Width of the container in portrait mode
     * @param portraitContainerHeight Height of the container in portrait mode
     */
    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    ) {
        // The portrait dimensions are always passed as null, whatever the caller supplies.
        videoRect?.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight,
            null,
            null
        )
    }

    /**
     * Validates if a sound value is within the acceptable range (0.0 to 1.0).
     *
     * @param soundValue String representation of the sound value
     * @return True if the value is valid, false otherwise
     */
    private fun validateSoundValue(soundValue: String?): Boolean {
        // A null or unparseable value maps to -1, which lies outside the range, so it is rejected.
        val floatValue: Float = soundValue?.toFloatOrNull() ?: -1f
        return floatValue in 0f..1f
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable.
     *
     * @return Bitmask describing the special objects present in this parcel
     */
    override fun describeContents(): Int = 0

    /**
     * Flattens this object into a Parcel for serialization.
     *
     * @param out Parcel to write into
     * @param flags Additional flags about how the object should be written
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order here is the read order in Creator, field for field. Reordering, adding
        // or removing a write without the matching read shifts every later field.
        out.writeString(classId)
        out.writeInt(if (overlapVideoRect) 1 else 0)

        if (videoRect == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            videoRect.writeToParcel(out, flags)
        }

        if (background == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            background.writeToParcel(out, flags)
        }

        out.writeString(sound)

        if (analytics == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            analytics.writeToParcel(out, flags)
        }

        if (animations == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            animations.writeToParcel(out, flags)
        }

        if (objectFit == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The boolean is written as an int, 1 or 0, after its presence flag.
            out.writeInt(if (objectFit) 1 else 0)
        }
        out.writeInt(if (closeable) 1 else 0)
        if (waitOnReady == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(waitOnReady)
        }
        out.writeString(duration)

        if (mobile == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            mobile.writeToParcel(out, flags)
        }
        out.writeString(type)
        out.writeString(interactionId)
        if (feedbackTimeSeconds == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(feedbackTimeSeconds)
        }
    }

    class Creator : Parcelable.Creator<FlexiLaunch> {
        override fun createFromParcel(parcel: Parcel): FlexiLaunch {
            // The constructor arguments are positional and follow the order of writeToParcel
            // exactly. Each "readInt() == 0" consumes the presence flag written for the nullable
            // field after it.
            return FlexiLaunch(
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else FlexiVideoRect.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else FlexiLaunchBackground.CREATOR.createFromParcel(
                    parcel
                ),
                parcel.readString(),
                if (parcel.readInt() == 0) null else FlexiAnalytics.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else parcelableCreator<FlexiAnimations>().createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else FlexiMobile.CREATOR.createFromParcel(
                    parcel
                ),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<FlexiLaunch?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        private const val MAIN_SOUND_DEFAULT = "1"

        /**
         * Default instance with standard initialization values.
         *
         * @return Default FlexiLaunch instance with standard configuration
         */
        @get:JvmName("DEFAULT") val DEFAULT: FlexiLaunch get() = getDEFAULT()
        fun getDEFAULT(): FlexiLaunch {
            // Each call builds a new instance. The sound, objectFit and waitOnReady values match
            // the fallbacks used in invalidateModel.
            return FlexiLaunch(
                classId = null,
                overlapVideoRect = true,
                videoRect = FlexiVideoRect.DEFAULT,
                background = FlexiLaunchBackground.DEFAULT,
                sound = "1",
                analytics = null,
                animations = FlexiAnimations.DEFAULT,
                objectFit = true,
                closeable = true,
                waitOnReady = 30,
                duration = null,
                mobile = FlexiMobile.DEFAULT,
                type = null,
                interactionId = null,
                feedbackTimeSeconds = null
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FlexiLaunch> = Creator()
    }
}
