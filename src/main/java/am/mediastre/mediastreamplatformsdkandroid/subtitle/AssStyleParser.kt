/*
 * Converts the text field of an ASS/SSA Dialogue line into displayable text for Android.
 * parseDialogueText picks the path. Text that holds a primary-colour override goes through
 * parseColorSpans, which walks the string once, drops the override blocks and gives the text after
 * each colour block a ForegroundColorSpan. Other text, and any text whose colour parsing throws,
 * goes through stripAllOverrideTags, which only removes blocks and rewrites the \N, \n and \h
 * escapes. parseAssColor turns the hex digits read from a colour block into an Android colour int.
 */
package am.mediastre.mediastreamplatformsdkandroid.subtitle

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log

object AssStyleParser {
    // Matches any {...} override block, including several overrides in one block
    private val BRACES_PATTERN = Regex("\\{([^}]*)\\}")

    /**
     * The result is a SpannableString on the colour path and a plain String otherwise. The
     * contains check looks for the literal text \1c&H, so a colour written any other way takes the
     * strip path.
     */
    fun parseDialogueText(rawText: String): CharSequence {
        return try {
            if (rawText.contains("\\1c&H")) {
                parseColorSpans(rawText)
            } else {
                stripAllOverrideTags(rawText)
            }
        } catch (e: Exception) {
            Log.e("AssStyleParser", "Parse error: ${e.message}")
            stripAllOverrideTags(rawText)
        }
    }

    private fun parseColorSpans(rawText: String): SpannableString {
        data class ColorSpan(val start: Int, val end: Int, val color: Int)

        val plainText = StringBuilder()
        val spans = mutableListOf<ColorSpan>()
        // This is the colour in force for the text appended since spanStart. It stays null until
        // the first colour block, so text before that block gets no span.
        var currentColor: Int? = null
        var spanStart = 0
        var i = 0

        while (i < rawText.length) {
            when {
                rawText.startsWith("{\\1c&H", i) -> {
                    // Six is the length of "{\1c&H", and closeIdx + 1 steps past the block's "}".
                    // The colour ends at the next "&" or "\"; later overrides in the block are
                    // removed. With no "}" ahead, this branch does nothing, so the brace is
                    // dropped by the i++ below.
                    val closeIdx = rawText.indexOf("}", i + 6)
                    if (closeIdx != -1) {
                        val colorHex = rawText.substring(i + 6, closeIdx)
                            .substringBefore('&').substringBefore('\\')
                        // Example: {\1c&H0000FF&}Red {\1c&HFFFFFF&}White gives the plain text "Red
                        // White", with red over 0 to 4 and white over 4 to 9. Each colour block
                        // closes the previous span at the current plain-text length.
                        val newColor = parseAssColor(colorHex)

                        // Save previous span
                        if (currentColor != null && spanStart < plainText.length) {
                            spans.add(ColorSpan(spanStart, plainText.length, currentColor))
                        }

                        currentColor = newColor
                        spanStart = plainText.length
                        i = closeIdx + 1
                        continue
                    }
                }
                // A colour override is recognised only when it opens its block. A block such as
                // {\an8\1c&H...} is removed here together with its colour.
                rawText.startsWith("{", i) -> {
                    // Strip other override tags: {\an8}, {\pos(...)}, etc.
                    val closeIdx = rawText.indexOf("}", i)
                    if (closeIdx != -1) {
                        i = closeIdx + 1
                        continue
                    }
                }
                // Each escape is two raw characters but one output character, which is why span
                // offsets are counted in plainText, not in rawText.
                rawText.startsWith("\\N", i) || rawText.startsWith("\\n", i) -> {
                    plainText.append('\n')
                    i += 2
                    continue
                }
                rawText.startsWith("\\h", i) -> {
                    plainText.append('\u00A0') // Hard space
                    i += 2
                    continue
                }
                else -> {
                    plainText.append(rawText[i])
                }
            }
            i++
        }

        // Final span
        if (currentColor != null && spanStart < plainText.length) {
            // The last colour runs to the end of the text. A colour block at the very end would
            // open an empty span, which is not added.
            spans.add(ColorSpan(spanStart, plainText.length, currentColor))
        }

        return SpannableString(plainText.toString()).apply {
            spans.forEach { span ->
                if (span.start < span.end && span.start < length) {
                    val start = span.start.coerceAtLeast(0)
                    val end = span.end.coerceAtMost(length)
                    if (start < end) {
                        setSpan(ForegroundColorSpan(span.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
    }

    // ASS colors are &HAABBGGRR with inverted alpha
    private fun parseAssColor(assColorHex: String): Int {
        return try {
            // Example: "0000FF" is padded to "000000FF". Its alpha byte 00 is inverted to 255
            // (opaque), and the low byte FF is red, so the result is opaque red. Non-hex
            // characters make toLong throw, and the colour becomes white.
            val cleanHex = assColorHex.padStart(8, '0')
            val colorInt = cleanHex.toLong(16)
            val a = 255 - ((colorInt shr 24) and 0xFF).toInt()
            val r = (colorInt and 0xFF).toInt()
            val g = ((colorInt shr 8) and 0xFF).toInt()
            val b = ((colorInt shr 16) and 0xFF).toInt()
            Color.argb(a, r, g, b)
        } catch (e: Exception) {
            Log.w("AssStyleParser", "Color parse error: $assColorHex")
            Color.WHITE
        }
    }

    private fun stripAllOverrideTags(text: String): String {
        // Blocks are removed before the escapes are rewritten, so any escape inside a block
        // disappears with it.
        return BRACES_PATTERN.replace(text, "")
            .replace("\\N", "\n")
            .replace("\\n", "\n")
            .replace("\\h", "\u00A0")
    }
}
