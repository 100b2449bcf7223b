/*
 * Pairs an untyped account_code value with an enabled flag.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Moat(
    val account_code: Any,
    val enabled: Boolean
)
