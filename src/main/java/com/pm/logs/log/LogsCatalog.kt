package com.pm.logs.log

/**
 * The kinds of log the Logger writes: each has its own tag suffix, colour and on/off switch.
 */
enum class LogsCatalog(val label: String, val color: ColorLog, var isActive: Boolean = true) {
    NONE("", ColorLog.NONE),
    MSG("", ColorLog.NONE),
    ALERT("ALERT", ColorLog.M9_RED_SYS),
    EXCEPTIONS("EXCEPTION", ColorLog.M1_MAROON_SYS),
    DUMP("DUMP", ColorLog.M6_TEAL_SYS),
    INTET("INTENT", ColorLog.M5_PURPLE_SYS),
    LIFECYCLE("LIFECYCLE", ColorLog.M3_OLIVE_SYS),
    CHARACTERISTICS("CHARACTERISTICS", ColorLog.M4_NAVY_SYS),
    NUMERIC_CONSTANTS("CONSTANTS", ColorLog.M2_GREEN_SYS),
    VIEWS("VIEWS", ColorLog.M12_BLUE_SYS),
    TIME("TIME", ColorLog.M11_YELLOW_SYS);

    /** The global tag, followed by this catalog's label when it has one. */
    fun getTag(tag: String): String = if (label.isEmpty()) tag else "$tag-$label"

    fun log(
        msg: String?,
        complete: Boolean = Logger.COMPLETE,
        headerless: Boolean = false,
        empty: Boolean = false,
        blockOrLine: Boolean = true,
        color: ColorLog = this.color
    ) = Logger.log(msg, complete, headerless, empty, blockOrLine, getTag(Logger.TAG), color)
}
