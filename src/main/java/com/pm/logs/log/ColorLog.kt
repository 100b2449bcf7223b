package com.pm.logs.log

/**
 * ANSI colours of the 256-colour palette (the number is the palette index). The constant's text is
 * its escape sequence, so it can be appended to a StringBuilder; NONE adds nothing.
 */
enum class ColorLog(private val code: String) {
    NONE(""),
    M1_MAROON_SYS("\u001B[38;5;1m"),
    M2_GREEN_SYS("\u001B[38;5;2m"),
    M3_OLIVE_SYS("\u001B[38;5;3m"),
    M4_NAVY_SYS("\u001B[38;5;4m"),
    M5_PURPLE_SYS("\u001B[38;5;5m"),
    M6_TEAL_SYS("\u001B[38;5;6m"),
    M9_RED_SYS("\u001B[38;5;9m"),
    M10_LIME_SYS("\u001B[38;5;10m"),
    M11_YELLOW_SYS("\u001B[38;5;11m"),
    M12_BLUE_SYS("\u001B[38;5;12m");

    fun colorful(text: String): String = if (code.isEmpty()) text else "$code$text\u001B[0m"

    override fun toString(): String = code
}
