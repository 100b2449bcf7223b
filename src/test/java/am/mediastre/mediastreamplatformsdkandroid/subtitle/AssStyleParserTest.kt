/*
 * Checks that AssStyleParser.parseDialogueText strips ASS override blocks, turns the \N, \n and \h
 * escapes into text, and turns \1c colours into ForegroundColorSpans.
 */
package am.mediastre.mediastreamplatformsdkandroid.subtitle

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssStyleParserTest {

    @Test
    fun primaryColourOverridesBecomeSpansOverThePlainText() {
        val text = AssStyleParser.parseDialogueText(
            "{\\an8}Hi {\\1c&H0000FF&}red{\\1c&H00FF0000&} blue\\Nx"
        ) as Spanned
        assertEquals("Hi red blue\nx", text.toString())
        val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
            .map { Triple(text.getSpanStart(it), text.getSpanEnd(it), it.foregroundColor) }
        // ASS colours are in blue-green-red order, so &H0000FF& is red. Each span runs from its
        // override to the next one or to the end: "red" covers 3 to 6, and " blue\nx" covers 6 to
        // 13.
        assertEquals(listOf(Triple(3, 6, Color.RED), Triple(6, 13, Color.BLUE)), spans)
    }

    @Test
    fun otherOverridesAreStrippedAndEscapesReplaced() {
        // \h becomes a non-breaking space and a lowercase \n becomes a line break, as \N does.
        assertEquals("a\u00A0b\nc", AssStyleParser.parseDialogueText("{\\i1}a\\hb{\\pos(1,2)}\\nc").toString())
    }
}
