/*
 * Lists the content kinds a Flexi column can hold and marks which kinds can take focus. A text
 * lookup maps a string to a kind, and anything it does not recognise falls back to NONE.
 */
package com.valnolio.inthegametv.flexi.domain.model

/**
 * Kinds of content a column of a Flexi project can hold
 */
enum class FlexiColumnKind(
    val isFocusable: Boolean,
    val isChildFocusable: Boolean,
    val altName: String? = null
) {
    /**
     * Only INPUT and BUTTON are focusable; no kind has focusable children.
     */
    INPUT(true, false),
    LABEL(false, false),
    BUTTON(true, false),
    IMAGE(false, false),
    QRCODE(false, false),
    VIDEO(false, false),
    NONE(false, false),
    PROGRESS_BAR(false, false, "progressBar"),
    TIMER(false, false);

    companion object {
        /**
         * Matches the name or altName ignoring case, so "progressBar" and "PROGRESS_BAR" both
         * work; unknown text gives NONE.
         */
        fun asColumnType(str: String): FlexiColumnKind {
            return values().firstOrNull { type ->
                type.name.equals(str, ignoreCase = true)
                        || (type.altName?.equals(str, ignoreCase = true) == true)
            } ?: NONE
        }
    }
}
