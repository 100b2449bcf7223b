/*
 * Models each event of a tag's player as a subclass tied to one Type value, with byUser telling
 * whether a touch caused it. Most subclasses default byUser to false. AdClicked always sets it
 * true, FullScreenToggleRequested defaults it to true, and Closed must be told. Error and volume
 * events also carry their message or volume, but toString prints only the class name and byUser.
 */
package com.syritia.adplayer.tags

/**
 * An event of a tag's player, as the publisher's listeners and the tag itself see it.
 * [byUser] marks events that a user's touch caused.
 */
sealed class AdPlayerEvent(val type: Type, val byUser: Boolean = false) {
    /**
     * One value per subclass below, so listeners can switch on type instead of on the class.
     */
    enum class Type {
        AD_PLAYING, AD_PAUSED, AD_VIDEO_START, AD_VIDEO_COMPLETE, AD_SKIPPED, AD_SKIPPABLE_STATE_CHANGE,
        AD_CLICKED, AD_ERROR, AD_ERROR_LIMIT, AD_VOLUME_CHANGE, CONTENT_PLAYING, CONTENT_PAUSED,
        CONTENT_VIDEO_START, CONTENT_VIDEO_COMPLETE, CONTENT_VOLUME_CHANGE, FULLSCREEN_TOGGLE_REQUESTED,
        MOVED_TO_FULLSCREEN, MOVED_FROM_FULLSCREEN, CLOSED, ERROR
    }

    class AdPlaying : AdPlayerEvent(Type.AD_PLAYING)
    class AdPaused(byUser: Boolean = false) : AdPlayerEvent(Type.AD_PAUSED, byUser)
    class AdVideoStart : AdPlayerEvent(Type.AD_VIDEO_START)
    class AdVideoComplete : AdPlayerEvent(Type.AD_VIDEO_COMPLETE)
    class AdSkipped(byUser: Boolean = false) : AdPlayerEvent(Type.AD_SKIPPED, byUser)
    class AdSkippableStateChange : AdPlayerEvent(Type.AD_SKIPPABLE_STATE_CHANGE)
    class AdClicked : AdPlayerEvent(Type.AD_CLICKED, true)
    class AdError(val message: String?) : AdPlayerEvent(Type.AD_ERROR)
    class AdErrorLimit : AdPlayerEvent(Type.AD_ERROR_LIMIT)
    class AdVolumeChange(val volume: Float, byUser: Boolean = false) : AdPlayerEvent(Type.AD_VOLUME_CHANGE, byUser)
    class ContentPlaying(byUser: Boolean = false) : AdPlayerEvent(Type.CONTENT_PLAYING, byUser)
    class ContentPaused(byUser: Boolean = false) : AdPlayerEvent(Type.CONTENT_PAUSED, byUser)
    class ContentVideoStart : AdPlayerEvent(Type.CONTENT_VIDEO_START)
    class ContentVideoComplete : AdPlayerEvent(Type.CONTENT_VIDEO_COMPLETE)
    class ContentVolumeChange(val volume: Float, byUser: Boolean = false) : AdPlayerEvent(Type.CONTENT_VOLUME_CHANGE, byUser)
    class FullScreenToggleRequested(byUser: Boolean = true) : AdPlayerEvent(Type.FULLSCREEN_TOGGLE_REQUESTED, byUser)
    class MovedToFullscreen : AdPlayerEvent(Type.MOVED_TO_FULLSCREEN)
    class MovedFromFullscreen : AdPlayerEvent(Type.MOVED_FROM_FULLSCREEN)
    class Closed(byUser: Boolean) : AdPlayerEvent(Type.CLOSED, byUser)
    class Error(val message: String?) : AdPlayerEvent(Type.ERROR)

    /**
     * E.g. AdPaused(true) prints as AdPaused(byUser=true), and AdError("x") prints without its
     * message.
     */
    override fun toString(): String = "${this::class.simpleName}(byUser=$byUser)"
}
