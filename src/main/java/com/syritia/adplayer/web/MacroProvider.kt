package com.syritia.adplayer.web

import com.syritia.adplayer.UserParameters

/**
 * The values of the "[MACRO]"s that a tag's strings may hold.
 */
internal class MacroProvider {
    fun fillMacros(macros: MutableMap<String, String>, userParams: UserParameters) {
        macros["[USER_ID]"] = userParams.userIdentifier ?: ""
        macros["[GDPR_CONSENT]"] = userParams.gdprConsent ?: ""
        macros["[TIMESTAMP]"] = System.currentTimeMillis().toString()
    }
}

/**
 * This string with each macro replaced by its value.
 */
internal fun String.createString(macros: Map<String, String>): String =
    macros.entries.fold(this) { result, (macro, value) -> result.replace(macro, value) }
