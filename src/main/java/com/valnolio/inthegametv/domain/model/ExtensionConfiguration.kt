/*
 * Wraps an iframe URL, treating an empty string as no configuration.
 */
package com.valnolio.inthegametv.domain.model

data class ExtensionConfiguration(val iFrameUrl: String) {

    val isEmpty: Boolean
        get() = iFrameUrl.isEmpty()

    val isNotEmpty: Boolean
        get() = !isEmpty


    companion object {
        /**
         * A null URL becomes empty, so isEmpty is then true.
         */
        fun create(iFrameUrl: String?): ExtensionConfiguration {
            return ExtensionConfiguration(iFrameUrl.orEmpty())
        }
    }
}
