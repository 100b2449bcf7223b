/*
 * Describes a splash with two id strings, animation names, an untyped delay.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Splash(
    val _id: String,
    val animation: List<String>,
    val delay: Any,
    val enabled: Boolean,
    val id: String,
    val svg: String
)
