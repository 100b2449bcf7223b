/*
 * Groups three untyped values, so callers must cast each Any before use.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Federation(
    val id: Any,
    val topLogo: Any,
    val translation: Any
)
