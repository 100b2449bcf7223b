package com.syritia.adplayer.tags

/**
 * Represents the various states of the player.
 */
sealed class AdPlayerPlayingState(
    val isPlaying: Boolean,
    internal val volume: Float,
    val isAd: Boolean,
    internal var wasSkipped: Boolean,
    internal val isSkippable: Boolean,
    val displayMode: AdPlayerDisplayMode
) {
    /**
     * Initial state, prior to any other state
     */
    class Initial : AdPlayerPlayingState(
        false, 0F, false,
        wasSkipped = false,
        isSkippable = false,
        displayMode = AdPlayerDisplayMode.NOT_DISPLAYED
    )

    /**
     * State indicating that the player is playing media
     * @param volume current volume of playback
     * @param isAd the player is currently playing an ad
     * @param wasSkipped if a snippet was skipped
     * @param isSkippable if the current snippet is skippable
     * @param displayMode current display mode of the player
     */
    class Playing(
        volume: Float,
        isAd: Boolean,
        wasSkipped: Boolean = false,
        isSkippable: Boolean,
        displayMode: AdPlayerDisplayMode
    ) : AdPlayerPlayingState(
        true,
        volume,
        isAd,
        wasSkipped = wasSkipped,
        isSkippable = isSkippable,
        displayMode = displayMode
    )

    /**
     * State indicating that the player has paused
     * @param volume current volume of playback
     * @param isAd the player is currently playing an ad
     * @param wasSkipped if a snippet was skipped
     * @param isSkippable if the current snippet is skippable
     * @param displayMode current display mode of the player
     */
    class NotPlaying(
        volume: Float,
        isAd: Boolean,
        wasSkipped: Boolean = false,
        isSkippable: Boolean,
        displayMode: AdPlayerDisplayMode
    ) : AdPlayerPlayingState(
        false,
        volume,
        isAd,
        wasSkipped = wasSkipped,
        isSkippable = isSkippable,
        displayMode = displayMode
    )

    /**
     * State indicating that the player has been closed
     */
    class Closed : AdPlayerPlayingState(
        false, 0F, false,
        wasSkipped = false,
        isSkippable = false,
        displayMode = AdPlayerDisplayMode.NOT_DISPLAYED
    )


    /**
     * Initial and Closed come back unchanged; their volume stays 0.
     */
    internal fun copyWithVolume(volume: Float) = when (this) {
        is Initial -> this
        is Playing -> Playing(volume, isAd, wasSkipped, isSkippable, displayMode)
        is NotPlaying -> NotPlaying(volume, isAd, wasSkipped, isSkippable, displayMode)
        is Closed -> this
    }

    /**
     * Same rule here: Initial and Closed keep isSkippable false.
     */
    internal fun copyWithSkippable(isSkippable: Boolean) = when (this) {
        is Initial -> this
        is Playing -> Playing(volume, isAd, wasSkipped, isSkippable, displayMode)
        is NotPlaying -> NotPlaying(volume, isAd, wasSkipped, isSkippable, displayMode)
        is Closed -> this
    }

    /**
     * Omits volume, display mode and skip flags, so unequal states can print identically.
     */
    override fun toString(): String {
        return "${this::class.simpleName}(isPlaying=$isPlaying, isAd=$isAd)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match: a Playing and a NotPlaying never compare equal, while two
        // separate Initial instances do.
        if (javaClass != other?.javaClass) return false

        other as AdPlayerPlayingState

        if (isPlaying != other.isPlaying) return false
        if (volume != other.volume) return false
        if (isAd != other.isAd) return false
        if (displayMode != other.displayMode) return false
        // wasSkipped is a var yet takes part in equality, so changing it changes an existing
        // instance's hash.
        if (wasSkipped != other.wasSkipped) return false
        if (isSkippable != other.isSkippable) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same six fields as equals; keep both in step. Initial and Closed hash alike but
        // are unequal because their classes differ.
        var result = isPlaying.hashCode()
        result = 31 * result + volume.hashCode()
        result = 31 * result + isAd.hashCode()
        result = 31 * result + displayMode.hashCode()
        result = 31 * result + wasSkipped.hashCode()
        result = 31 * result + isSkippable.hashCode()
        return result
    }
}
