/*
 * Immutable set of boolean flags, one for each player control it names, such as the timeline and
 * volume.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Controls(
    val showBackward: Boolean,
    val showForward: Boolean,
    val showFullscreen: Boolean,
    val showPlayPause: Boolean,
    val showSettings: Boolean,
    val showTimeline: Boolean,
    val showVolume: Boolean
)
