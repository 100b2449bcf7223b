/*
 * Fills template strings by replacing each {vars.key} placeholder with its value, then
 * [cachebuster] with a random 16-digit number and [timestamp] with the current epoch milliseconds.
 * Values are URI-component encoded only when encoding is requested and the template is a valid
 * template URL.
 */
package com.valnolio.inthegametv.flexi.utils

import com.valnolio.inthegametv.utils.UrlUtils.isValidTemplateUrl
import java.util.Date
import kotlin.random.Random
import kotlin.random.nextLong
import org.owasp.encoder.Encode

object VarsUtils {
    fun String?.processVars(vars: Map<String, Any?>): String? =
        this?.processVarsAsNonNull(vars)?.processCacheBuster()?.processTimestamp()

    @JvmName("processVarsOf") fun processVars(str: String?, vars: Map<String, Any?>) = str.processVars(vars)
    @JvmName("processVarsAsNonNullOf") fun processVarsAsNonNull(str: String, vars: Map<String, Any?>, encode: Boolean = false) = str.processVarsAsNonNull(vars, encode)

    fun String.processVarsAsNonNull(vars: Map<String, Any?>, encode: Boolean = false): String {
        // Keys take placeholder form, e.g. id becomes {vars.id}; only placeholders present in the
        // string are applied, and a null value is written as the text null.
        val replaceVars = vars.mapKeys { (key, _) -> "{vars.$key}" }

        val filteredReplaceVariables = replaceVars.filter { (key, _) -> this.contains(key) }

        return filteredReplaceVariables.entries.fold(this) { acc, (key, value) ->
            acc.replace(
                key,
                ("$value").encodeIfNeeded(encode && this.isValidTemplateUrl()),
                false
            )
        }
    }

    fun String.processCacheBuster(): String {
        return replace("[cachebuster]", Random.nextLong(1000000000000000L..9999999999999999L).toString(), false)
    }

    fun String.processTimestamp(): String {
        return replace("[timestamp]", Date().time.toString(), false)
    }

    private fun String.encodeIfNeeded(encodeRequired: Boolean): String {
        return if (encodeRequired) {
            Encode.forUriComponent(this)
        } else {
            this
        }
    }
}
