package com.valnolio.inthegametv.domain.model

enum class ActivityType(private val alternativeName: String = "",
                        internal val isAnswerable : Boolean = false) {
    SEQUENCE,
    FLEXI,
    UNKNOWN;

    companion object {
        /**
         * Matching ignores case; the isNotEmpty guard keeps empty input from matching an empty
         * alternativeName, so it yields UNKNOWN.
         */
        fun String.asActivityType(): ActivityType = values().firstOrNull {
            this.lowercase() == it.name.lowercase() ||
                    (this.isNotEmpty() && this.lowercase() == it.alternativeName.lowercase())
        } ?: UNKNOWN
    }
}
