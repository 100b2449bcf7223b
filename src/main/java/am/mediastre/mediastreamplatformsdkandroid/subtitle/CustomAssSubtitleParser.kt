/*
 * Adds colours from ASS primary-colour overrides to the cues that Media3's SsaParser produces.
 * Each sample's bytes are read twice. The delegate turns them into timed cues, and this class
 * pulls out the Dialogue lines and indexes each raw text field by its tag-stripped form. A cue
 * whose trimmed text finds a raw line containing \1c&H has its text replaced by AssStyleParser's
 * coloured version, and other cues pass through unchanged. One SsaParser, built from the format's
 * initialization data, serves both the streaming path and the legacy path. An exception on either
 * path falls back to the delegate's own output.
 */
package am.mediastre.mediastreamplatformsdkandroid.subtitle

import android.util.Log
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.text.ssa.SsaParser

@UnstableApi
class CustomAssSubtitleParser(initializationData: List<ByteArray>) : SubtitleParser {

    // The format's initialization data holds the header and Format line of a track whose samples
    // carry only Dialogue lines.
    private val delegateParser = SsaParser(initializationData)

    override fun parse(
        data: ByteArray,
        outputOptions: SubtitleParser.OutputOptions,
        output: Consumer<CuesWithTiming>
    ) {
        parse(data, 0, data.size, outputOptions, output)
    }

    override fun parse(
        data: ByteArray,
        offset: Int,
        length: Int,
        outputOptions: SubtitleParser.OutputOptions,
        output: Consumer<CuesWithTiming>
    ) {
        try {
            // Extract raw Dialogue events directly from ASS data
            val dialogueEvents = extractDialogueLines(data.copyOfRange(offset, offset + length))
            val dialogueByStripped = buildDialogueByStrippedMap(dialogueEvents)

            // Delegate parsing
            delegateParser.parse(
                data, offset, length, outputOptions
            ) { cuesWithTiming ->
                val styledCues = processAndStyleCues(cuesWithTiming, dialogueByStripped)
                // Each batch from the delegate is styled before it reaches the caller's consumer.
                // Every batch from this sample shares the table built above.
                output.accept(styledCues)
            }

        } catch (e: Exception) {
            Log.e("CustomAssParser", "Error parsing: ${e.message}")
            // The retry reparses the same bytes straight into the caller's consumer, so the cues
            // arrive unstyled.
            delegateParser.parse(data, offset, length, outputOptions, output) // Fallback
        }
    }

    override fun parseToLegacySubtitle(data: ByteArray, offset: Int, length: Int): Subtitle {
        return try {
            // Timing comes entirely from the delegate and only getCues changes, so event indices
            // and times stay aligned with it.
            val delegateSubtitle = delegateParser.parseToLegacySubtitle(data, offset, length)

            // Wrap delegate with styling wrapper
            object : Subtitle {
                // Extract raw Dialogue events per-subtitle chunk
                private val rawData = data.copyOfRange(offset, offset + length)
                // The table is built once, when the wrapper is created, and every getCues call
                // reuses it.
                private val dialogueByStripped = buildDialogueByStrippedMap(extractDialogueLines(rawData))

                override fun getNextEventTimeIndex(timeUs: Long): Int = delegateSubtitle.getNextEventTimeIndex(timeUs)
                override fun getEventTimeCount(): Int = delegateSubtitle.eventTimeCount
                override fun getEventTime(index: Int): Long = delegateSubtitle.getEventTime(index)

                override fun getCues(timeUs: Long): List<Cue> {
                    val originalCues = delegateSubtitle.getCues(timeUs)
                    return originalCues.map { cue ->
                        val cueText = cue.text?.toString()?.trim() ?: ""
                        val rawDialogue = dialogueByStripped[cueText]

                        if (rawDialogue != null && rawDialogue.contains("\\1c&H")) {
                            val styledText = AssStyleParser.parseDialogueText(rawDialogue)
                            cue.buildUpon().setText(styledText).build()
                        } else cue
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("CustomAssParser", "Legacy parse error: ${e.message}")
            delegateParser.parseToLegacySubtitle(data, offset, length)
        }
    }

    /**
     * Both calls are passed straight through, so any parser state that reset clears belongs to the
     * delegate.
     */
    override fun getCueReplacementBehavior() = delegateParser.cueReplacementBehavior
    override fun reset() = delegateParser.reset()

    private fun processAndStyleCues(
        cuesWithTiming: CuesWithTiming,
        dialogueByStripped: Map<String, String>
    ): CuesWithTiming {
        return try {
            val styledCues = cuesWithTiming.cues.map { cue ->
                val cueText = cue.text?.toString()?.trim() ?: ""
                val rawDialogue = dialogueByStripped[cueText]

                if (rawDialogue != null && rawDialogue.contains("\\1c&H")) {
                    val styledText = AssStyleParser.parseDialogueText(rawDialogue)
                    cue.buildUpon().setText(styledText).build()
                } else cue
            }
            CuesWithTiming(styledCues, cuesWithTiming.startTimeUs, cuesWithTiming.durationUs)
        } catch (e: Exception) {
            Log.w("CustomAssParser", "Style error: ${e.message}")
            cuesWithTiming
        }
    }

    /**
     * Strip ASS tags to safely lookup the dialogue
     */
    private fun stripDialogueForMatching(dialogueText: String): String {
        // This mirrors AssStyleParser.stripAllOverrideTags and then trims, because cue text is
        // trimmed before the lookup. Example: "{\i1}Hi\Nthere " becomes "Hi", a newline, then
        // "there".
        return dialogueText
            .replace(Regex("""\{[^}]*\}"""), "") // Strip {\...} tags
            .replace("\\N", "\n")
            .replace("\\n", "\n")
            .replace("\\h", "\u00A0")
            .trim()
    }

    private fun buildDialogueByStrippedMap(dialogueLines: List<String>): Map<String, String> {
        val map = linkedMapOf<String, String>()

        for (line in dialogueLines) {
            // Dialogue: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text
            // We split into max 10 parts so text containing commas isn't broken
            val dialogueParts = line.split(",", limit = 10)
            // Example: "Dialogue: 0,0:00:01.00,0:00:02.00,Default,,0,0,0,,Hi, you" keeps "Hi, you"
            // whole as part 9. Lines with fewer than ten fields are skipped.
            if (dialogueParts.size < 10) continue

            val dialogueTextRaw = dialogueParts[9]
            // Lines with the same stripped text share one key, so the raw text of the last such
            // line wins.
            map[stripDialogueForMatching(dialogueTextRaw)] = dialogueTextRaw
        }

        return map
    }

    /**
     * Extracts Dialogue lines from the raw subtitle bytes
     */
    private fun extractDialogueLines(rawData: ByteArray): List<String> {
        return try {
            // lines() splits on \n, \r\n and \r, and the trim lets indented lines match. The kept
            // line itself stays untrimmed, which affects only field 0.
            val content = String(rawData, Charsets.UTF_8)
            content.lines()
                .filter { it.trim().startsWith("Dialogue:", ignoreCase = true) }
        } catch (e: Exception) {
            // Any exception here yields no lines, so no cue in the sample is restyled.
            emptyList()
        }
    }
}
