/*
 * Builds an SSA Format the way a container gives it, with the Format line and the script header as
 * initialization data. It then feeds one Dialogue sample to the parser that
 * CustomSubtitleParserFactory creates for that format. The text of the collected cues must be the
 * dialogue with its colour override removed.
 */
package am.mediastre.mediastreamplatformsdkandroid.subtitle

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomAssSubtitleParserTest {

    @Test
    fun aTrackWhoseHeaderIsInItsFormatGivesTheCuesOfItsDialogueSamples() {
        // As a container gives an SSA track: the Format line and the header in the format, the
        // Dialogue lines in the samples.
        val format = Format.Builder()
            .setSampleMimeType(MimeTypes.TEXT_SSA)
            .setInitializationData(listOf(
                "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text".toByteArray(),
                "[Script Info]\nPlayResX: 384\nPlayResY: 288\n".toByteArray()
            ))
            .build()
        val sample = "Dialogue: 0,0:00:01.00,0:00:02.00,Default,,0,0,0,,Hi {\\1c&H0000FF&}red".toByteArray()
        val cues = mutableListOf<CuesWithTiming>()
        // allCues asks for every cue whatever its time, and the consumer collects each
        // CuesWithTiming it is given.
        CustomSubtitleParserFactory().create(format).parse(sample, SubtitleParser.OutputOptions.allCues()) { cues += it }
        // The one Dialogue line gives a single cue, whose text is "Hi red".
        assertEquals(listOf("Hi red"), cues.flatMap { it.cues }.map { it.text.toString() })
    }
}
