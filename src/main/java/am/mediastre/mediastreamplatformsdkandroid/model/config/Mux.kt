/*
 * Holds an account code of any type and an enabled flag.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Mux(
    val account_code: Any,
    val enabled: Boolean
)
