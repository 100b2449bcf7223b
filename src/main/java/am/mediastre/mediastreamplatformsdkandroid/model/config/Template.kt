/*
 * Immutable holder grouping nested objects such as Companion, Contact and Style with two Boolean
 * flags; images and leftTabs hold untyped Any elements.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Template(
    val companion: Companion,
    val contact: Contact,
    val federation: Federation,
    val images: List<Any>,
    val leftTabs: List<Any>,
    val leftTabsKeepOpened: Boolean,
    val link: List<Link>,
    val share: Share,
    val showWavesForPodcast: Boolean,
    val splash: Splash,
    val style: Style
)
