/*
 * Lists the five placements that Logo.getPositionEnum can return for a logo.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

enum class LogoPosition {
    CONTROL_BAR,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    TOP_LEFT,
    TOP_RIGHT
}
