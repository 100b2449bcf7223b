/*
 * Routes SSA tracks and the "application/vnd.ms-sstr+xml" MIME type to CustomAssSubtitleParser,
 * and every other type to Media3's DefaultSubtitleParserFactory. Whether a format is supported at
 * all is decided by the default factory alone.
 */
package am.mediastre.mediastreamplatformsdkandroid.subtitle

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleParser

@UnstableApi
class CustomSubtitleParserFactory : SubtitleParser.Factory {

    private val defaultFactory = DefaultSubtitleParserFactory()

    override fun supportsFormat(format: Format): Boolean {
        return defaultFactory.supportsFormat(format)
    }

    override fun getCueReplacementBehavior(format: Format): Int {
        return when (format.sampleMimeType) {
            // These types use merge cue replacement, so cues from successive samples can show
            // together instead of replacing one another.
            MimeTypes.TEXT_SSA, "application/vnd.ms-sstr+xml" ->
                Format.CUE_REPLACEMENT_BEHAVIOR_MERGE
            else -> defaultFactory.getCueReplacementBehavior(format)
        }
    }

    override fun create(format: Format): SubtitleParser {
        return when (format.sampleMimeType) {
            // The parser receives the format's initialization data, which its SsaParser delegate
            // reads for the header and Format line.
            MimeTypes.TEXT_SSA, "application/vnd.ms-sstr+xml" -> CustomAssSubtitleParser(format.initializationData)
            else -> defaultFactory.create(format)
        }
    }
}
