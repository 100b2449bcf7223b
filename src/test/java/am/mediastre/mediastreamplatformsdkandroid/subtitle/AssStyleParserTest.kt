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
    fun primaryColourBecomesASpanOverThePlainText() {
        val text = AssStyleParser.parseDialogueText("{\\an8}Hi {\\1c&H0000FF&}red\\Nend") as Spanned
        assertEquals("Hi red\nend", text.toString())
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED, span.foregroundColor)
        assertEquals(3, text.getSpanStart(span))
        assertEquals(text.length, text.getSpanEnd(span))
    }

    @Test
    fun otherOverridesAreStrippedAndEscapesKept() {
        assertEquals("a\nb\u00A0c", AssStyleParser.parseDialogueText("{\\pos(1,2)}a\\nb\\hc").toString())
    }
}
