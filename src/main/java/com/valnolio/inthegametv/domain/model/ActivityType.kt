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
            this.toLowerCase() == it.name.toLowerCase() ||
                    (this.isNotEmpty() && this.toLowerCase() == it.alternativeName.toLowerCase())
        } ?: UNKNOWN
    }
}
