package com.npaw.balancer.providers.p2p

import com.npaw.balancer.providers.p2p.P2pSegmentIdResolver.TrackType
import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.shared.extensions.Log
import java.io.StringReader
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.xml.XMLConstants
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource

class P2pManifestRegistry(
    dashSingleFileIndexLoader: DashSingleFileIndexLoader = defaultDashSingleFileIndexLoader()
) {
    @Volatile
    private var currentSwarmIdentity: SwarmIdentity? = null

    private var dashSingleFileIndexLoader: DashSingleFileIndexLoader = dashSingleFileIndexLoader

    private val exactMatches = ConcurrentHashMap<String, OwnedMatch>()
    private val exactMatchKeysByManifest = ConcurrentHashMap<String, MutableSet<String>>()
    private val dashMatchersByManifest = ConcurrentHashMap<String, List<DashTemplateMatcher>>()
    private val dashSingleFileContextsByManifest = ConcurrentHashMap<String, List<DashSingleFileContext>>()
    private val hlsContextsByPlaylistUrl = ConcurrentHashMap<String, HlsPlaylistContext>()
    private val hlsContextKeysByManifest = ConcurrentHashMap<String, MutableSet<String>>()

    @Volatile
    private var defaultPresentationId: String? = null

    internal var documentBuilderFactoryProvider: () -> DocumentBuilderFactory =
        { DocumentBuilderFactory.newInstance() }

    internal data class ByteRange(
        val start: Long,
        val endInclusive: Long
    ) {
        fun asHttpRangeHeader(): String = "bytes=$start-$endInclusive"
    }

    private enum class DashTokenKind {
        NUMBER,
        TIME,
        NONE
    }

    private data class OwnedMatch(
        val ownerManifestUrl: String,
        val match: ManifestSegmentMatch
    )

    data class ManifestSegmentMatch(
        val canonicalKey: String,
        val rendition: String,
        val renditionResourceUrl: String,
        val trackType: TrackType,
        val isInitialization: Boolean,
        val segmentDurationMilliseconds: Long?,
        val bandwidthBps: Long? = null
    )

    internal data class DashSingleFileContext(
        val ownerManifestUrl: String,
        val presentationId: String,
        val periodIdentity: String,
        val trackType: TrackType,
        val adaptationIdentity: String,
        val resourceUrl: String,
        val initializationRange: String?,
        val indexRange: ByteRange?,
        val representationIdentity: String,
        val manifestRequestHeaders: List<Pair<String, String>>,
        val bandwidthBps: Long? = null,
        val materialized: AtomicBoolean = AtomicBoolean(false),
        val materializationAttempted: AtomicBoolean = AtomicBoolean(false)
    )

    private data class HlsPlaylistContext(
        val presentationId: String,
        val trackType: TrackType,
        val playlistIdentity: String,
        val groupKey: String?,
        val resourceUrl: String,
        val bandwidthBps: Long? = null
    )

    private data class SegmentTemplateAttributes(
        val media: String?,
        val initialization: String?,
        val duration: Long?,
        val timescale: Long?,
        val startNumber: Long,
        val timeline: Element?
    )

    fun currentSwarmIdentity(): SwarmIdentity? = currentSwarmIdentity

    fun setDashSingleFileIndexLoader(loader: DashSingleFileIndexLoader) {
        dashSingleFileIndexLoader = loader
    }

    fun buildUrlFallbackSwarmIdentity(manifestUrl: String): SwarmIdentity? {
        val normalized = normalizeSemanticPath(manifestUrl).takeIf { it.isNotBlank() } ?: return null
        return SwarmIdentity(
            "url-fallback:${normalized.sha256()}",
            SwarmIdentity.Source.URL_FALLBACK,
            manifestUrl
        )
    }

    fun resolve(request: Request): ManifestSegmentMatch? {
        val normalizedUrl = normalizeUrl(request.url.toString()) ?: return null
        val normalizedRange = normalizeHttpRangeHeader(request.header("Range"))
        if (normalizedRange != null) {
            exactMatches[buildLookupKey(normalizedUrl, normalizedRange)]?.match?.let { return it }
        }

        exactMatches[buildLookupKey(normalizedUrl, null)]?.match?.let { return it }

        dashMatchersByManifest.values.asSequence()
            .flatten()
            .mapNotNull { it.resolve(normalizedUrl) }
            .firstOrNull()
            ?.let { return it }

        if (normalizedRange != null) {
            materializeDashSingleFileRanges(request, normalizedUrl, normalizedRange)
            exactMatches[buildLookupKey(normalizedUrl, normalizedRange)]?.match?.let { return it }
        }

        return null
    }

    fun registerManifest(
        manifestUrl: String,
        manifestBody: String,
        manifestRequestHeaders: List<Pair<String, String>> = emptyList()
    ) {
        val normalizedManifestUrl = normalizeUrl(manifestUrl) ?: return
        val normalizedBody = manifestBody.trim()
        if (normalizedBody.isBlank()) return

        when {
            normalizedBody.isDashManifest() -> registerDashManifest(normalizedManifestUrl, normalizedBody, manifestRequestHeaders)
            normalizedBody.isHlsManifest() -> registerHlsManifest(normalizedManifestUrl, normalizedBody)
        }
    }

    fun clear() {
        exactMatches.clear()
        exactMatchKeysByManifest.clear()
        dashMatchersByManifest.clear()
        dashSingleFileContextsByManifest.clear()
        hlsContextsByPlaylistUrl.clear()
        hlsContextKeysByManifest.clear()
        defaultPresentationId = null
        currentSwarmIdentity = null
    }

    private fun registerHlsManifest(manifestUrl: String, manifestBody: String) {
        if (manifestBody.isHlsMasterManifest()) {
            registerHlsMasterManifest(manifestUrl, manifestBody)
        } else {
            registerHlsMediaPlaylist(manifestUrl, manifestBody)
        }
    }

    private fun registerHlsMasterManifest(manifestUrl: String, manifestBody: String) {
        clearHlsContextsForManifest(manifestUrl)

        buildHlsMasterSwarmIdentity(manifestUrl, manifestBody)?.let(::selectSwarmIdentity)

        val presentationId = currentOrCreatePresentationId(manifestUrl)
        val contextKeys = linkedSetOf<String>()

        var pendingStreamInfAttributes: Map<String, String>? = null
        manifestBody.lineSequence()
            .map { it.trim() }
            .forEach { line ->
                when {
                    line.startsWith("", ignoreCase = true) -> {
                        pendingStreamInfAttributes = parseHlsAttributes(line.substringAfter(':'))
                    }
                    line.startsWith("#EXT-X-I-FRAME-STREAM-INF:", ignoreCase = true) -> {
                        val attributes = parseHlsAttributes(line.substringAfter(':'))
                        attributes["URI"]?.let { uri ->
                            resolveUrl(manifestUrl, uri)?.let { resolvedUrl ->
                                val context = HlsPlaylistContext(
                                    presentationId = presentationId,
                                    trackType = TrackType.VIDEO,
                                    playlistIdentity = buildPlaylistIdentity(uri),
                                    groupKey = attributes["VIDEO"] ?: attributes["NAME"],
                                    resourceUrl = resolveUrl(manifestUrl, uri) ?: uri
                                )
                                registerHlsPlaylistContext(manifestUrl, resolvedUrl, context, contextKeys)
                            }
                        }
                    }
                    line.startsWith("", ignoreCase = true) -> {
                        val attributes = parseHlsAttributes(line.substringAfter(':'))
                        attributes["URI"]?.let { uri ->
                            val trackType = when (attributes["TYPE"]?.uppercase(Locale.US)) {
                                "AUDIO" -> TrackType.AUDIO
                                "SUBTITLES", "CLOSED-CAPTIONS" -> TrackType.SUBTITLES
                                else -> TrackType.UNKNOWN
                            }
                            resolveUrl(manifestUrl, uri)?.let { resolvedUrl ->
                                val context = HlsPlaylistContext(
                                    presentationId = presentationId,
                                    trackType = trackType,
                                    playlistIdentity = buildPlaylistIdentity(uri),
                                    groupKey = attributes["GROUP-ID"] ?: attributes["LANGUAGE"] ?: attributes["NAME"],
                                    resourceUrl = resolveUrl(manifestUrl, uri) ?: uri
                                )
                                registerHlsPlaylistContext(manifestUrl, resolvedUrl, context, contextKeys)
                            }
                        }
                    }
                    line.isNotBlank() && !line.startsWith("#") && pendingStreamInfAttributes != null -> {
                        resolveUrl(manifestUrl, line)?.let { resolvedUrl ->
                            val context = HlsPlaylistContext(
                                presentationId = presentationId,
                                trackType = TrackType.VIDEO,
                                playlistIdentity = buildPlaylistIdentity(line),
                                groupKey = pendingStreamInfAttributes?.get("VIDEO")
                                    ?: pendingStreamInfAttributes?.get("AUDIO")
                                    ?: pendingStreamInfAttributes?.get("NAME"),
                                resourceUrl = resolveUrl(manifestUrl, line) ?: line,
                                bandwidthBps = pendingStreamInfAttributes?.get("BANDWIDTH")?.toLongOrNull()
                            )
                            registerHlsPlaylistContext(manifestUrl, resolvedUrl, context, contextKeys)
                            pendingStreamInfAttributes = null
                        }
                    }
                }
            }

        if (contextKeys.isNotEmpty()) {
            hlsContextKeysByManifest[manifestUrl] = contextKeys
        }
    }

    private fun registerHlsPlaylistContext(
        ownerManifestUrl: String,
        absolutePlaylistUrl: String,
        context: HlsPlaylistContext,
        contextKeys: MutableSet<String>
    ) {
        hlsContextsByPlaylistUrl[absolutePlaylistUrl] = context
        contextKeys += absolutePlaylistUrl
        hlsContextKeysByManifest[ownerManifestUrl] = contextKeys
    }

    private fun registerHlsMediaPlaylist(manifestUrl: String, manifestBody: String) {
        clearExactMatchesForManifest(manifestUrl)
        val context = hlsContextsByPlaylistUrl[manifestUrl]
            ?: inferHlsPlaylistContext(manifestUrl).also {
                hlsContextsByPlaylistUrl[manifestUrl] = it
                hlsContextKeysByManifest.getOrPut(manifestUrl) { mutableSetOf() }.add(manifestUrl)
            }

        var mediaSequence = 0L
        var discontinuitySequence = 0L
        var mediaSequenceIndex = 0L
        var pendingProgramDateTime: String? = null
        var pendingByteRange: String? = null
        var pendingDurationMilliseconds: Long? = null
        var lastByteRangeEnd = -1L
        val addedLookupKeys = linkedSetOf<String>()

        manifestBody.lineSequence()
            .map { it.trim() }
            .forEach { line ->
                when {
                    line.startsWith("#EXT-X-MEDIA-SEQUENCE:", ignoreCase = true) -> {
                        mediaSequence = line.substringAfter(':').trim().toLongOrNull() ?: mediaSequence
                    }
                    line.startsWith("#EXT-X-DISCONTINUITY-SEQUENCE:", ignoreCase = true) -> {
                        discontinuitySequence = line.substringAfter(':').trim().toLongOrNull() ?: discontinuitySequence
                    }
                    line.startsWith("#EXT-X-DISCONTINUITY", ignoreCase = true) -> {
                        discontinuitySequence += 1
                    }
                    line.startsWith("#EXTINF:", ignoreCase = true) -> {
                        val durationSeconds = line.substringAfter(':').substringBefore(',').trim().toDoubleOrNull()
                        pendingDurationMilliseconds = durationSeconds?.times(1_000.0)?.toLong()
                    }
                    line.startsWith("#EXT-X-PROGRAM-DATE-TIME:", ignoreCase = true) -> {
                        pendingProgramDateTime = line.substringAfter(':').trim()
                    }
                    line.startsWith("#EXT-X-BYTERANGE:", ignoreCase = true) -> {
                        pendingByteRange = line.substringAfter(':').trim()
                    }
                    line.startsWith("", ignoreCase = true) -> {
                        val attributes = parseHlsAttributes(line.substringAfter(':'))
                        attributes["URI"]?.let { uri ->
                            resolveUrl(manifestUrl, uri)?.let { absoluteInitUrl ->
                                val byteRange = parseHlsByteRange(attributes["BYTERANGE"], -1L)
                                if (byteRange != null) {
                                    lastByteRangeEnd = byteRange.endInclusive
                                }
                                val match = ManifestSegmentMatch(
                                    canonicalKey = buildHlsInitCanonicalKey(
                                        context = context,
                                        initializationUrl = normalizeSemanticPath(absoluteInitUrl),
                                        byteRange = byteRange?.asHttpRangeHeader()
                                    ),
                                    rendition = buildHlsRenditionKey(context),
                                    renditionResourceUrl = context.resourceUrl,
                                    trackType = context.trackType,
                                    isInitialization = true,
                                    segmentDurationMilliseconds = null,
                                    bandwidthBps = context.bandwidthBps
                                )
                                addExactMatch(manifestUrl, absoluteInitUrl, byteRange?.asHttpRangeHeader(), match, addedLookupKeys)
                            }
                        }
                    }
                    line.isNotBlank() && !line.startsWith("#") -> {
                        resolveUrl(manifestUrl, line)?.let { absoluteSegmentUrl ->
                            val resolvedSequence = mediaSequence + mediaSequenceIndex
                            val byteRange = parseHlsByteRange(pendingByteRange, lastByteRangeEnd)
                            if (byteRange != null) {
                                lastByteRangeEnd = byteRange.endInclusive
                            }
                            val match = ManifestSegmentMatch(
                                canonicalKey = buildHlsMediaCanonicalKey(
                                    context = context,
                                    sequenceNumber = resolvedSequence,
                                    discontinuitySequence = discontinuitySequence,
                                    programDateTime = pendingProgramDateTime,
                                    byteRange = byteRange?.asHttpRangeHeader()
                                ),
                                rendition = buildHlsRenditionKey(context),
                                renditionResourceUrl = context.resourceUrl,
                                trackType = context.trackType,
                                isInitialization = false,
                                segmentDurationMilliseconds = pendingDurationMilliseconds,
                                bandwidthBps = context.bandwidthBps
                            )
                            addExactMatch(manifestUrl, absoluteSegmentUrl, byteRange?.asHttpRangeHeader(), match, addedLookupKeys)
                            mediaSequenceIndex += 1
                            pendingProgramDateTime = null
                            pendingByteRange = null
                            pendingDurationMilliseconds = null
                        }
                    }
                }
            }

        if (addedLookupKeys.isNotEmpty()) {
            exactMatchKeysByManifest[manifestUrl] = addedLookupKeys
        }
    }

    private fun registerDashManifest(
        manifestUrl: String,
        manifestBody: String,
        manifestRequestHeaders: List<Pair<String, String>>
    ) {
        clearExactMatchesForManifest(manifestUrl)
        dashMatchersByManifest.remove(manifestUrl)
        dashSingleFileContextsByManifest.remove(manifestUrl)

        val document = parseDashDocument(manifestBody) ?: return
        buildDashMpdSwarmIdentity(manifestUrl, document)?.let(::selectSwarmIdentity)
        val root = document.documentElement ?: return
        val presentationId = currentOrCreatePresentationId(manifestUrl)
        val rootBaseUrls = childElements(root, "BaseURL")
            .mapNotNull { it.textContent?.trim()?.takeIf(String::isNotBlank) }
            .ifEmpty { listOf(manifestUrl) }
        val addedLookupKeys = linkedSetOf<String>()
        val lazyMatchers = mutableListOf<DashTemplateMatcher>()
        val singleFileContexts = mutableListOf<DashSingleFileContext>()

        childElements(root, "Period").forEachIndexed { periodIndex, period ->
            val periodIdentity = period.getAttribute("").ifBlank { "period-$periodIndex" }
            val periodBaseUrls = combineBaseUrls(
                rootManifestUrl = manifestUrl,
                parentBaseUrls = rootBaseUrls,
                childBaseUrls = childElements(period, "BaseURL").mapNotNull { it.textContent?.trim() }
            )

            childElements(period, "AdaptationSet").forEachIndexed { adaptationIndex, adaptationSet ->
                val trackType = resolveDashTrackType(adaptationSet)
                val adaptationIdentity = buildDashAdaptationIdentity(adaptationSet, adaptationIndex, trackType)
                val adaptationBaseUrls = combineBaseUrls(
                    rootManifestUrl = manifestUrl,
                    parentBaseUrls = periodBaseUrls,
                    childBaseUrls = childElements(adaptationSet, "BaseURL").mapNotNull { it.textContent?.trim() }
                )
                val adaptationSegmentTemplate = childElements(adaptationSet, "SegmentTemplate").firstOrNull()
                val adaptationSegmentList = childElements(adaptationSet, "SegmentList").firstOrNull()
                val adaptationSegmentBase = childElements(adaptationSet, "SegmentBase").firstOrNull()

                childElements(adaptationSet, "Representation").forEachIndexed { representationIndex, representation ->
                    val representationId = representation.getAttribute("").ifBlank { "representation-$representationIndex" }
                    val bandwidth = representation.getAttribute("bandwidth")
                    val representationBaseUrls = combineBaseUrls(
                        rootManifestUrl = manifestUrl,
                        parentBaseUrls = adaptationBaseUrls,
                        childBaseUrls = childElements(representation, "BaseURL").mapNotNull { it.textContent?.trim() }
                    )

                    val representationSegmentTemplate = childElements(representation, "SegmentTemplate").firstOrNull()
                    val representationSegmentList = childElements(representation, "SegmentList").firstOrNull()
                    val representationSegmentBase = childElements(representation, "SegmentBase").firstOrNull()
                    val effectiveTemplate = mergedSegmentTemplate(representationSegmentTemplate, adaptationSegmentTemplate)
                    val effectiveSegmentBase = representationSegmentBase ?: adaptationSegmentBase

                    registerDashInitialization(
                        ownerManifestUrl = manifestUrl,
                        presentationId = presentationId,
                        periodIdentity = periodIdentity,
                        trackType = trackType,
                        adaptationIdentity = adaptationIdentity,
                        representationIdentity = representationId,
                        template = effectiveTemplate,
                        segmentBase = effectiveSegmentBase,
                        baseUrls = representationBaseUrls,
                        bandwidth = bandwidth,
                        addedLookupKeys = addedLookupKeys
                    )

                    when {
                        effectiveTemplate != null -> createDashTemplateMatcher(
                            ownerManifestUrl = manifestUrl,
                            presentationId = presentationId,
                            periodIdentity = periodIdentity,
                            trackType = trackType,
                            adaptationIdentity = adaptationIdentity,
                            representationIdentity = representationId,
                            renditionResourceUrl = representationBaseUrls.firstOrNull() ?: manifestUrl,
                            bandwidth = bandwidth,
                            baseUrls = representationBaseUrls,
                            template = effectiveTemplate
                        )?.let(lazyMatchers::add)

                        representationSegmentList != null || adaptationSegmentList != null -> {
                            registerDashSegmentList(
                                ownerManifestUrl = manifestUrl,
                                presentationId = presentationId,
                                periodIdentity = periodIdentity,
                                trackType = trackType,
                                adaptationIdentity = adaptationIdentity,
                                representationIdentity = representationId,
                                baseUrls = representationBaseUrls,
                                segmentList = representationSegmentList ?: adaptationSegmentList!!,
                                addedLookupKeys = addedLookupKeys,
                                bandwidthBps = bandwidth?.toLongOrNull()
                            )
                        }

                        else -> {
                            registerDashSingleFileContext(
                                ownerManifestUrl = manifestUrl,
                                presentationId = presentationId,
                                periodIdentity = periodIdentity,
                                trackType = trackType,
                                adaptationIdentity = adaptationIdentity,
                                representationIdentity = representationId,
                                segmentBase = effectiveSegmentBase,
                                baseUrls = representationBaseUrls,
                                manifestRequestHeaders = manifestRequestHeaders,
                                sink = singleFileContexts,
                                bandwidthBps = bandwidth?.toLongOrNull()
                            )
                        }
                    }
                }
            }
        }

        if (addedLookupKeys.isNotEmpty()) {
            exactMatchKeysByManifest[manifestUrl] = addedLookupKeys
        }

        if (lazyMatchers.isNotEmpty()) {
            dashMatchersByManifest[manifestUrl] = lazyMatchers
        }

        if (singleFileContexts.isNotEmpty()) {
            dashSingleFileContextsByManifest[manifestUrl] = singleFileContexts
        }
    }

    private fun registerDashInitialization(
        ownerManifestUrl: String,
        presentationId: String,
        periodIdentity: String,
        trackType: TrackType,
        adaptationIdentity: String,
        representationIdentity: String,
        template: SegmentTemplateAttributes?,
        segmentBase: Element?,
        baseUrls: List<String>,
        bandwidth: String?,
        addedLookupKeys: MutableSet<String>
    ) {
        template?.initialization?.let { initializationTemplate ->
            baseUrls.forEach { baseUrl ->
                val resolvedUrl = resolveUrl(
                    baseUrl = baseUrl,
                    relativeOrAbsoluteUrl = expandDashTemplate(
                        template = initializationTemplate,
                        representationIdentity = representationIdentity,
                        bandwidth = bandwidth,
                        numberValue = null,
                        timeValue = null
                    )
                ) ?: return@forEach

                val match = ManifestSegmentMatch(
                    canonicalKey = "dash:$presentationId:${trackType.name.lowercase(Locale.US)}:$adaptationIdentity:$periodIdentity:init:$representationIdentity",
                    rendition = buildDashRenditionKey(
                        trackType = trackType,
                        adaptationIdentity = adaptationIdentity,
                        representationIdentity = representationIdentity
                    ),
                    renditionResourceUrl = normalizeUrl(baseUrl) ?: resolvedUrl,
                    trackType = trackType,
                    isInitialization = true,
                    segmentDurationMilliseconds = null,
                    bandwidthBps = bandwidth?.toLongOrNull()
                )
                addExactMatch(ownerManifestUrl, resolvedUrl, null, match, addedLookupKeys)
            }
            return
        }

        segmentBase?.let {
            val initialization = childElements(it, "Initialization").firstOrNull() ?: return
            val range = attributeOrNull(initialization, "range")?.let(::normalizeHttpRangeHeader)
            val source = attributeOrNull(initialization, "sourceURL")
            if (range == null && source == null) return

            baseUrls.forEach { baseUrl ->
                val resolvedUrl = if (source != null) {
                    resolveUrl(baseUrl, source)
                } else {
                    normalizeUrl(baseUrl)
                } ?: return@forEach

                val match = ManifestSegmentMatch(
                    canonicalKey = "dash:$presentationId:${trackType.name.lowercase(Locale.US)}:$adaptationIdentity:$periodIdentity:init:$representationIdentity",
                    rendition = buildDashRenditionKey(
                        trackType = trackType,
                        adaptationIdentity = adaptationIdentity,
                        representationIdentity = representationIdentity
                    ),
                    renditionResourceUrl = normalizeUrl(baseUrl) ?: resolvedUrl,
                    trackType = trackType,
                    isInitialization = true,
                    segmentDurationMilliseconds = null,
                    bandwidthBps = bandwidth?.toLongOrNull()
                )
                addExactMatch(ownerManifestUrl, resolvedUrl, range, match, addedLookupKeys)
            }
        }
    }

    private fun registerDashSingleFileContext(
        ownerManifestUrl: String,
        presentationId: String,
        periodIdentity: String,
        trackType: TrackType,
        adaptationIdentity: String,
        representationIdentity: String,
        segmentBase: Element?,
        baseUrls: List<String>,
        manifestRequestHeaders: List<Pair<String, String>>,
        sink: MutableList<DashSingleFileContext>,
        bandwidthBps: Long? = null
    ) {
        val base = segmentBase ?: return
        val indexRange = attributeOrNull(base, "indexRange")?.let(::parseByteRange) ?: return
        val initializationRange = childElements(base, "Initialization")
            .firstOrNull()
            ?.let { attributeOrNull(it, "range")?.let(::normalizeHttpRangeHeader) }

        baseUrls.forEach { baseUrl ->
            val resolvedUrl = normalizeUrl(baseUrl) ?: return@forEach
            sink += DashSingleFileContext(
                ownerManifestUrl = ownerManifestUrl,
                presentationId = presentationId,
                periodIdentity = periodIdentity,
                trackType = trackType,
                adaptationIdentity = adaptationIdentity,
                resourceUrl = resolvedUrl,
                initializationRange = initializationRange,
                indexRange = indexRange,
                representationIdentity = representationIdentity,
                manifestRequestHeaders = manifestRequestHeaders,
                bandwidthBps = bandwidthBps
            )
        }
    }

    private fun createDashTemplateMatcher(
        ownerManifestUrl: String,
        presentationId: String,
        periodIdentity: String,
        trackType: TrackType,
        adaptationIdentity: String,
        representationIdentity: String,
        renditionResourceUrl: String,
        bandwidth: String?,
        baseUrls: List<String>,
        template: SegmentTemplateAttributes
    ): DashTemplateMatcher? {
        val mediaTemplate = template.media ?: return null
        val tokenKind = when {
            NUMBER_TOKEN_REGEX.containsMatchIn(mediaTemplate) -> DashTokenKind.NUMBER
            TIME_TOKEN_REGEX.containsMatchIn(mediaTemplate) -> DashTokenKind.TIME
            else -> DashTokenKind.NONE
        }
        val defaultDurationMilliseconds = if (template.duration != null && template.timescale != null && template.timescale > 0L) {
            (template.duration * 1_000L) / template.timescale
        } else {
            null
        }
        val durationsByToken = buildDashTimelineDurations(template, tokenKind)
        val mediaRegexes = baseUrls.mapNotNull { baseUrl ->
            resolveUrl(
                baseUrl = baseUrl,
                relativeOrAbsoluteUrl = expandDashTemplate(
                    template = mediaTemplate,
                    representationIdentity = representationIdentity,
                    bandwidth = bandwidth,
                    numberValue = DASH_CAPTURE_TOKEN,
                    timeValue = DASH_CAPTURE_TOKEN
                )
            )?.let { buildDashTemplateRegex(it, tokenKind) }
        }
        if (mediaRegexes.isEmpty()) return null

        return DashTemplateMatcher(
            ownerManifestUrl = ownerManifestUrl,
            mediaRegexes = mediaRegexes,
            presentationId = presentationId,
            periodIdentity = periodIdentity,
            trackType = trackType,
            adaptationIdentity = adaptationIdentity,
            representationIdentity = representationIdentity,
            renditionResourceUrl = renditionResourceUrl,
            tokenKind = tokenKind,
            durationsByToken = durationsByToken,
            defaultDurationMilliseconds = defaultDurationMilliseconds,
            bandwidthBps = bandwidth?.toLongOrNull()
        )
    }

    private fun registerDashSegmentList(
        ownerManifestUrl: String,
        presentationId: String,
        periodIdentity: String,
        trackType: TrackType,
        adaptationIdentity: String,
        representationIdentity: String,
        baseUrls: List<String>,
        segmentList: Element,
        addedLookupKeys: MutableSet<String>,
        bandwidthBps: Long? = null
    ) {
        val initialization = childElements(segmentList, "Initialization").firstOrNull()
        val initRange = attributeOrNull(initialization, "range")?.let(::normalizeHttpRangeHeader)
        val initSource = attributeOrNull(initialization, "sourceURL")

        if (initSource != null) {
            baseUrls.forEach { baseUrl ->
                val resolvedUrl = resolveUrl(baseUrl, initSource) ?: return@forEach
                val match = ManifestSegmentMatch(
                    canonicalKey = "dash:$presentationId:${canonicalDashTrackKey(trackType, adaptationIdentity, representationIdentity)}:$periodIdentity:init:list",
                    rendition = buildDashRenditionKey(
                        trackType = trackType,
                        adaptationIdentity = adaptationIdentity,
                        representationIdentity = representationIdentity
                    ),
                    renditionResourceUrl = normalizeUrl(baseUrl) ?: resolvedUrl,
                    trackType = trackType,
                    isInitialization = true,
                    segmentDurationMilliseconds = null,
                    bandwidthBps = bandwidthBps
                )
                addExactMatch(ownerManifestUrl, resolvedUrl, initRange, match, addedLookupKeys)
            }
        }

        val timelineDurations = childElements(segmentList, "SegmentTimeline")
            .firstOrNull()
            ?.let {
                buildDashTimelineDurations(
                    template = SegmentTemplateAttributes(
                        media = null,
                        initialization = null,
                        duration = null,
                        timescale = segmentList.getAttribute("timescale").toLongOrNull(),
                        startNumber = segmentList.getAttribute("startNumber").toLongOrNull() ?: 1L,
                        timeline = it
                    ),
                    tokenKind = DashTokenKind.NUMBER
                )
            }
            .orEmpty()

        val defaultDurationMilliseconds = segmentList.getAttribute("duration").toLongOrNull()?.let { duration ->
            segmentList.getAttribute("timescale").toLongOrNull()?.takeIf { it > 0L }?.let { timescale ->
                (duration * 1_000L) / timescale
            }
        }

        childElements(segmentList, "SegmentURL").forEachIndexed { index, segmentUrl ->
            val media = segmentUrl.getAttribute("media").takeIf { it.isNotBlank() } ?: return@forEachIndexed
            val range = segmentUrl.getAttribute("mediaRange").takeIf { it.isNotBlank() }?.let(::normalizeHttpRangeHeader)
            val number = (segmentList.getAttribute("startNumber").toLongOrNull() ?: 1L) + index
            val durationMilliseconds = timelineDurations[number.toString()] ?: defaultDurationMilliseconds

            baseUrls.forEach { baseUrl ->
                resolveUrl(baseUrl, media)?.let { resolvedUrl ->
                    val match = ManifestSegmentMatch(
                        canonicalKey = "dash:$presentationId:${canonicalDashTrackKey(trackType, adaptationIdentity, representationIdentity)}:$periodIdentity:number:$number",
                        rendition = buildDashRenditionKey(
                            trackType = trackType,
                            adaptationIdentity = adaptationIdentity,
                            representationIdentity = representationIdentity
                        ),
                        renditionResourceUrl = normalizeUrl(baseUrl) ?: resolvedUrl,
                        trackType = trackType,
                        isInitialization = false,
                        segmentDurationMilliseconds = durationMilliseconds,
                        bandwidthBps = bandwidthBps
                    )
                    addExactMatch(ownerManifestUrl, resolvedUrl, range, match, addedLookupKeys)
                }
            }
        }
    }

    // Loads and parses the sidx index of single-file DASH resources once, on the first ranged request.
    private fun materializeDashSingleFileRanges(request: Request, normalizedUrl: String, normalizedRange: String) {
        dashSingleFileContextsByManifest.values.asSequence()
            .flatten()
            .filter { it.resourceUrl == normalizedUrl }
            .forEach { context ->
                if (context.materialized.get()) return@forEach
                if (context.materializationAttempted.getAndSet(true)) return@forEach
                synchronized(context) {
                    if (context.materialized.get()) return@synchronized
                    if (!materializeDashSingleFileContext(context, request)) return@synchronized
                    context.materialized.set(true)
                }
            }

        exactMatches[buildLookupKey(normalizedUrl, normalizedRange)]?.match
    }

    private fun materializeDashSingleFileContext(
        context: DashSingleFileContext,
        originalRequest: Request
    ): Boolean {
        val indexRange = context.indexRange ?: return false
        val requestBuilder = Request.Builder()
            .url(context.resourceUrl)

        originalRequest.headers.names().forEach { headerName ->
            if (!headerName.equals("Range", ignoreCase = true)) {
                originalRequest.header(headerName)?.let { headerValue ->
                    requestBuilder.header(headerName, headerValue)
                }
            }
        }

        context.manifestRequestHeaders.forEach { (headerName, headerValue) ->
            if (!headerName.equals("Range", ignoreCase = true) &&
                originalRequest.header(headerName) == null
            ) {
                requestBuilder.header(headerName, headerValue)
            }
        }

        val request = requestBuilder
            .header("Range", indexRange.asHttpRangeHeader())
            .build()
        val indexBytes = runCatching { dashSingleFileIndexLoader.load(request) }
            .onFailure { Log.balancer.warn("P2P: failed to load DASH single-file index: $it") }
            .getOrNull() ?: return false

        val sidxIndex = DashSidxParser.parse(indexBytes, indexRange.start)
        if (sidxIndex == null) {
            Log.balancer.warn("P2P: failed to parse DASH single-file sidx for ${context.resourceUrl}")
            return false
        }

        val addedLookupKeys = exactMatchKeysByManifest.getOrPut(context.ownerManifestUrl) { linkedSetOf() }
        sidxIndex.segments.forEach { segment ->
            val range = ByteRange(segment.start, segment.endInclusive).asHttpRangeHeader()
            val presentationTimeMilliseconds = (segment.presentationTimeUnits * 1_000L) / sidxIndex.timescale
            val durationMilliseconds = (segment.durationUnits * 1_000L) / sidxIndex.timescale
            val match = ManifestSegmentMatch(
                canonicalKey = "dash:${context.presentationId}:${canonicalDashTrackKey(context.trackType, context.adaptationIdentity, context.representationIdentity)}:${context.periodIdentity}:time:$presentationTimeMilliseconds",
                rendition = buildDashRenditionKey(
                    trackType = context.trackType,
                    adaptationIdentity = context.adaptationIdentity,
                    representationIdentity = context.representationIdentity
                ),
                renditionResourceUrl = context.resourceUrl,
                trackType = context.trackType,
                isInitialization = false,
                segmentDurationMilliseconds = durationMilliseconds,
                bandwidthBps = context.bandwidthBps
            )
            addExactMatch(
                ownerManifestUrl = context.ownerManifestUrl,
                lookupUrl = context.resourceUrl,
                range = range,
                match = match,
                addedLookupKeys = addedLookupKeys
            )
        }
        return true
    }

    private fun addExactMatch(
        ownerManifestUrl: String,
        lookupUrl: String,
        range: String?,
        match: ManifestSegmentMatch,
        addedLookupKeys: MutableSet<String>
    ) {
        val lookupKey = buildLookupKey(lookupUrl, range)
        exactMatches[lookupKey] = OwnedMatch(
            ownerManifestUrl = ownerManifestUrl,
            match = match
        )
        addedLookupKeys += lookupKey
    }

    private fun clearExactMatchesForManifest(manifestUrl: String) {
        val lookupKeys = exactMatchKeysByManifest.remove(manifestUrl) ?: return
        lookupKeys.forEach { lookupKey ->
            if (exactMatches[lookupKey]?.ownerManifestUrl == manifestUrl) {
                exactMatches.remove(lookupKey)
            }
        }
    }

    private fun clearHlsContextsForManifest(manifestUrl: String) {
        val playlistUrls = hlsContextKeysByManifest.remove(manifestUrl) ?: return
        playlistUrls.forEach(hlsContextsByPlaylistUrl::remove)
    }

    private fun inferHlsPlaylistContext(manifestUrl: String): HlsPlaylistContext {
        val presentationId = currentOrCreatePresentationId(manifestUrl)
        return HlsPlaylistContext(
            presentationId = presentationId,
            trackType = resolveTrackTypeFromUrl(manifestUrl),
            playlistIdentity = buildPlaylistIdentity(manifestUrl),
            groupKey = null,
            resourceUrl = manifestUrl
        )
    }

    private fun currentOrCreatePresentationId(manifestUrl: String): String {
        defaultPresentationId?.let { return it }
        val presentationId = currentSwarmIdentity?.canonicalId
            ?: buildUrlFallbackSwarmIdentity(manifestUrl)?.canonicalId
            ?: manifestUrl.lowercase(Locale.US)
        defaultPresentationId = presentationId
        return presentationId
    }

    private fun selectSwarmIdentity(candidate: SwarmIdentity) {
        val current = currentSwarmIdentity
        if (current == null || candidate.source.priority() > current.source.priority()) {
            currentSwarmIdentity = candidate
        }
    }

    private fun SwarmIdentity.Source.priority(): Int = when (this) {
        SwarmIdentity.Source.VIDEO_ID -> 2
        SwarmIdentity.Source.DASH_MPD,
        SwarmIdentity.Source.HLS_MASTER -> 1
        SwarmIdentity.Source.URL_FALLBACK -> 0
    }

    private fun resolveTrackTypeFromUrl(urlString: String): TrackType {
        val normalized = urlString.lowercase(Locale.US)
        return when {
            listOf("/audio/", "audio_", "_audio", "audio-", "", "")
                .any(normalized::contains) -> TrackType.AUDIO
            listOf("/sub", "/text", "subtitle", "captions", "", "")
                .any(normalized::contains) -> TrackType.SUBTITLES
            else -> TrackType.VIDEO
        }
    }

    private fun buildHlsMediaCanonicalKey(
        context: HlsPlaylistContext,
        sequenceNumber: Long,
        discontinuitySequence: Long,
        programDateTime: String?,
        byteRange: String?
    ): String {
        val rendition = when (context.trackType) {
            TrackType.VIDEO -> "video:${context.playlistIdentity}"
            else -> "${context.trackType.name.lowercase(Locale.US)}:${context.groupKey ?: context.playlistIdentity}"
        }
        val timeKey = programDateTime
            ?.takeIf { it.isNotBlank() }
            ?.let { "" + it.lowercase(Locale.US) }
            ?: "disc:$discontinuitySequence:seq:$sequenceNumber"
        return buildString {
            append("")
            append(context.presentationId)
            append(':')
            append(rendition)
            append(':')
            append(timeKey)
            if (byteRange != null) {
                append(':')
                append(byteRange)
            }
        }
    }

    private fun buildHlsInitCanonicalKey(
        context: HlsPlaylistContext,
        initializationUrl: String,
        byteRange: String?
    ): String {
        return buildString {
            append("")
            append(context.presentationId)
            append(':')
            append(context.trackType.name.lowercase(Locale.US))
            append(':')
            append(context.playlistIdentity)
            append(":init:")
            append(initializationUrl)
            byteRange?.let {
                append(':')
                append(it)
            }
        }
    }

    private fun buildHlsRenditionKey(context: HlsPlaylistContext): String {
        return when (context.trackType) {
            TrackType.VIDEO -> "video:${context.playlistIdentity}"
            else -> "${context.trackType.name.lowercase(Locale.US)}:${context.groupKey ?: context.playlistIdentity}"
        }
    }

    private fun buildHlsMasterSwarmIdentity(manifestUrl: String, manifestBody: String): SwarmIdentity? {
        val components = mutableListOf<String>()
        var pendingStreamInf: Map<String, String>? = null

        manifestBody.lineSequence()
            .map { it.trim() }
            .forEach { line ->
                when {
                    line.startsWith("", ignoreCase = true) -> {
                        pendingStreamInf = parseHlsAttributes(line.substringAfter(':'))
                    }
                    line.startsWith("#EXT-X-I-FRAME-STREAM-INF:", ignoreCase = true) -> {
                        val attributes = parseHlsAttributes(line.substringAfter(':'))
                        val uri = attributes["URI"] ?: return@forEach
                        components += buildString {
                            append("iframe|")
                            append(normalizeSwarmReference(resolveUrl(manifestUrl, uri) ?: uri))
                            append("|video=")
                            append((attributes["VIDEO"].orEmpty()).lowercase(Locale.US))
                            append("|name=")
                            append((attributes["NAME"].orEmpty()).lowercase(Locale.US))
                        }
                    }
                    line.startsWith("", ignoreCase = true) -> {
                        val attributes = parseHlsAttributes(line.substringAfter(':'))
                        val uri = attributes["URI"]?.let { resolveUrl(manifestUrl, it) ?: it }.orEmpty()
                        components += buildString {
                            append("media|type=")
                            append((attributes["TYPE"].orEmpty()).lowercase(Locale.US))
                            append("|group=")
                            append((attributes["GROUP-ID"].orEmpty()).lowercase(Locale.US))
                            append("|lang=")
                            append((attributes["LANGUAGE"].orEmpty()).lowercase(Locale.US))
                            append("|name=")
                            append((attributes["NAME"].orEmpty()).lowercase(Locale.US))
                            append("|uri=")
                            append(normalizeSwarmReference(uri))
                        }
                    }
                    line.isNotBlank() && !line.startsWith("#") && pendingStreamInf != null -> {
                        val attributes = pendingStreamInf
                        val resolvedLine = resolveUrl(manifestUrl, line) ?: line
                        components += buildString {
                            append("variant|")
                            append(normalizeSwarmReference(resolvedLine))
                            append("|video=")
                            append((attributes?.get("VIDEO").orEmpty()).lowercase(Locale.US))
                            append("|audio=")
                            append((attributes?.get("AUDIO").orEmpty()).lowercase(Locale.US))
                            append("|subs=")
                            append((attributes?.get("SUBTITLES").orEmpty()).lowercase(Locale.US))
                            append("|res=")
                            append((attributes?.get("RESOLUTION").orEmpty()).lowercase(Locale.US))
                            append("|codecs=")
                            append((attributes?.get("CODECS").orEmpty()).lowercase(Locale.US))
                        }
                        pendingStreamInf = null
                    }
                }
            }

        if (components.isEmpty()) return null
        val canonicalId = components.sorted()
            .joinToString(separator = "\n")
            .sha256()
        return SwarmIdentity(
            "hls-master:$canonicalId",
            SwarmIdentity.Source.HLS_MASTER,
            manifestUrl
        )
    }

    private fun buildDashMpdSwarmIdentity(manifestUrl: String, document: Document): SwarmIdentity? {
        val root = document.documentElement ?: return null
        val components = mutableListOf<String>()

        childElements(root, "Period").forEachIndexed { periodIndex, period ->
            val periodIdentity = period.getAttribute("").ifBlank { "period-$periodIndex" }
            components += "period|$periodIdentity"
            childElements(period, "AdaptationSet").forEachIndexed { adaptationIndex, adaptationSet ->
                val trackType = resolveDashTrackType(adaptationSet)
                val adaptationIdentity = buildDashAdaptationIdentity(adaptationSet, adaptationIndex, trackType)
                val representationKind = when {
                    childElements(adaptationSet, "SegmentTemplate").isNotEmpty() -> "template"
                    childElements(adaptationSet, "SegmentList").isNotEmpty() -> "list"
                    childElements(adaptationSet, "SegmentBase").isNotEmpty() -> "base"
                    else -> "none"
                }
                components += buildString {
                    append("adapt|")
                    append(periodIdentity)
                    append('|')
                    append(trackType.name.lowercase(Locale.US))
                    append('|')
                    append(adaptationIdentity)
                    append('|')
                    append(representationKind)
                    append('|')
                    append(childElements(adaptationSet, "BaseURL").joinToString(",") { normalizeSwarmReference(it.textContent ?: "") })
                }

                childElements(adaptationSet, "Representation").forEachIndexed { representationIndex, representation ->
                    val representationIdentity = representation.getAttribute("").ifBlank { "representation-$representationIndex" }
                    val representationKindLocal = when {
                        childElements(representation, "SegmentTemplate").isNotEmpty() -> "template"
                        childElements(representation, "SegmentList").isNotEmpty() -> "list"
                        childElements(representation, "SegmentBase").isNotEmpty() -> "base"
                        else -> representationKind
                    }
                    components += buildString {
                        append("")
                        append(periodIdentity)
                        append('|')
                        append(adaptationIdentity)
                        append('|')
                        append(representationIdentity)
                        append('|')
                        append(representationKindLocal)
                        append('|')
                        append(childElements(representation, "BaseURL").joinToString(",") { normalizeSwarmReference(it.textContent ?: "") })
                    }
                }
            }
        }

        if (components.isEmpty()) return null
        val canonicalId = components.sorted()
            .joinToString(separator = "\n")
            .sha256()
        return SwarmIdentity(
            "" + canonicalId,
            SwarmIdentity.Source.DASH_MPD,
            manifestUrl
        )
    }

    private fun normalizeSwarmReference(urlOrPath: String): String {
        val normalisedPath = normalizeSemanticPath(urlOrPath)
        return normalisedPath.ifBlank { urlOrPath.trim().lowercase(Locale.US) }
    }

    private fun buildPlaylistIdentity(urlString: String): String {
        val normalizedPath = normalizeSemanticPath(urlString)
        val trailingSegments = normalizedPath.split(*charArrayOf()).filter(String::isNotBlank).takeLast(2)
        return if (trailingSegments.isEmpty()) normalizedPath else trailingSegments.joinToString("/")
    }

    private fun normalizeSemanticPath(urlString: String): String {
        val normalizedUrl = normalizeUrl(urlString) ?: return urlString.lowercase(Locale.US)
        val httpUrl = normalizedUrl.toHttpUrlOrNull() ?: return urlString.lowercase(Locale.US)
        return httpUrl.encodedPath
            .split(*charArrayOf())
            .filter(String::isNotBlank)
            .joinToString("/") { segment ->
                segment
                    .substringBeforeLast('.')
                    .lowercase(Locale.US)
            }
    }

    private fun combineBaseUrls(
        rootManifestUrl: String,
        parentBaseUrls: List<String>,
        childBaseUrls: List<String>
    ): List<String> {
        if (childBaseUrls.isEmpty()) return parentBaseUrls
        val combined = linkedSetOf<String>()
        parentBaseUrls.forEach { parentBaseUrl ->
            childBaseUrls.forEach { childBaseUrl ->
                val resolved = resolveUrl(parentBaseUrl.ifBlank { rootManifestUrl }, childBaseUrl)
                resolved?.let(combined::add)
            }
        }
        return combined.ifEmpty { parentBaseUrls.ifEmpty { listOf(rootManifestUrl) } }.toList()
    }

    private fun resolveDashTrackType(adaptationSet: Element): TrackType {
        val contentType = adaptationSet.getAttribute("contentType").lowercase(Locale.US)
        if (contentType.isNotBlank()) return toTrackType(contentType)

        val mimeType = adaptationSet.getAttribute("mimeType").lowercase(Locale.US)
        if (mimeType.isNotBlank()) return toTrackType(mimeType)

        childElements(adaptationSet, "Representation").firstOrNull()?.let { representation ->
            val representationMimeType = representation.getAttribute("mimeType").lowercase(Locale.US)
            if (representationMimeType.isNotBlank()) return toTrackType(representationMimeType)
        }

        return TrackType.UNKNOWN
    }

    private fun toTrackType(value: String): TrackType = when {
        value.startsWith("audio") -> TrackType.AUDIO
        value.startsWith("text") ||
            value.contains("") ||
            value.contains("") ||
            value.contains("subtitle") -> TrackType.SUBTITLES
        else -> TrackType.VIDEO
    }

    private fun buildDashAdaptationIdentity(adaptationSet: Element, adaptationIndex: Int, trackType: TrackType): String {
        val explicitId = attributeOrNull(adaptationSet, "")
        val group = attributeOrNull(adaptationSet, "group")
        val language = attributeOrNull(adaptationSet, "lang")
        val label = childElements(adaptationSet, "Label").firstOrNull()?.textContent?.trim()?.takeIf(String::isNotBlank)
        return when (trackType) {
            TrackType.VIDEO -> "video"
            else -> explicitId ?: group ?: language ?: label ?: "adaptation-$adaptationIndex"
        }
    }

    private fun mergedSegmentTemplate(child: Element?, parent: Element?): SegmentTemplateAttributes? {
        if (child == null && parent == null) return null
        val templateElement = child ?: parent ?: return null
        return SegmentTemplateAttributes(
            media = attributeOrNull(child, "media") ?: attributeOrNull(parent, "media"),
            initialization = attributeOrNull(child, "initialization") ?: attributeOrNull(parent, "initialization"),
            duration = attributeOrNull(child, "duration")?.toLongOrNull() ?: attributeOrNull(parent, "duration")?.toLongOrNull(),
            timescale = attributeOrNull(child, "timescale")?.toLongOrNull() ?: attributeOrNull(parent, "timescale")?.toLongOrNull(),
            startNumber = attributeOrNull(child, "startNumber")?.toLongOrNull() ?: attributeOrNull(parent, "startNumber")?.toLongOrNull() ?: 1L,
            timeline = child?.let { childElements(it, "SegmentTimeline").firstOrNull() }
                ?: parent?.let { childElements(it, "SegmentTimeline").firstOrNull() }
                ?: childElements(templateElement, "SegmentTimeline").firstOrNull()
        )
    }

    private fun buildDashTimelineDurations(
        template: SegmentTemplateAttributes,
        tokenKind: DashTokenKind
    ): Map<String, Long> {
        val timeline = template.timeline ?: return emptyMap()
        val timescale = template.timescale?.takeIf { it > 0L } ?: return emptyMap()
        val durationsByToken = linkedMapOf<String, Long>()
        var currentNumber = template.startNumber
        var currentTimeTicks = 0L

        childElements(timeline, "").forEach { segment ->
            val duration = segment.getAttribute("").toLongOrNull() ?: return@forEach
            val repeat = segment.getAttribute("").toIntOrNull() ?: 0
            val startTime = segment.getAttribute("").toLongOrNull()
            if (startTime != null) {
                currentTimeTicks = startTime
            }

            repeat(repeat + 1) {
                val token = when (tokenKind) {
                    DashTokenKind.NUMBER -> currentNumber.toString()
                    DashTokenKind.TIME -> currentTimeTicks.toString()
                    DashTokenKind.NONE -> return@repeat
                }
                durationsByToken[token] = (duration * 1_000L) / timescale
                currentNumber += 1
                currentTimeTicks += duration
            }
        }

        return durationsByToken
    }

    private fun expandDashTemplate(
        template: String,
        representationIdentity: String,
        bandwidth: String?,
        numberValue: String?,
        timeValue: String?
    ): String {
        val escapedDollarValue = template.replace("\$\$", DASH_ESCAPED_DOLLAR_PLACEHOLDER)
        val withRepresentation = escapedDollarValue.replace(REPRESENTATION_ID_TOKEN, representationIdentity)
        val withBandwidth = BANDWIDTH_TOKEN_REGEX.replace(withRepresentation) { matchResult ->
            bandwidth ?: matchResult.value
        }
        val withNumber = numberValue?.let { value ->
            NUMBER_TOKEN_REGEX.replace(withBandwidth) { matchResult ->
                formatDashNumber(value, matchResult.value)
            }
        } ?: withBandwidth
        val withTime = timeValue?.let { value ->
            TIME_TOKEN_REGEX.replace(withNumber) { matchResult ->
                formatDashNumber(value, matchResult.value)
            }
        } ?: withNumber
        return withTime.replace(DASH_ESCAPED_DOLLAR_PLACEHOLDER, "$")
    }

    private fun buildDashTemplateRegex(resolvedTemplate: String, tokenKind: DashTokenKind): Regex {
        val pattern = when (tokenKind) {
            DashTokenKind.NUMBER,
            DashTokenKind.TIME -> resolvedTemplate.split(DASH_CAPTURE_TOKEN).joinToString("([0-9]+)") { Regex.escape(it) }
            DashTokenKind.NONE -> Regex.escape(resolvedTemplate)
        }
        return Regex("^$pattern$")
    }

    private fun formatDashNumber(value: String, token: String): String {
        val widthMatch = Regex("""\$(?:Number|Time)%0?(\d+)d\$""").find(token)
        val width = widthMatch?.groupValues?.get(1)?.toIntOrNull() ?: 0
        return if (width > 0 && value.all(Char::isDigit)) {
            value.padStart(width, '0')
        } else {
            value
        }
    }

    private fun childElements(parent: Element, localName: String): List<Element> {
        return buildList {
            val childNodes = parent.childNodes
            for (index in 0 until childNodes.length) {
                val child = childNodes.item(index)
                if (child.nodeType != Node.ELEMENT_NODE) continue
                val nodeLocalName = child.nodeName.substringAfterLast(':')
                if (nodeLocalName == localName) {
                    add(child as Element)
                }
            }
        }
    }

    private fun attributeOrNull(element: Element?, name: String): String? =
        element?.getAttribute(name)?.trim()?.takeIf(String::isNotBlank)

    private fun parseHlsAttributes(attributesString: String): Map<String, String> {
        return HLS_ATTRIBUTE_REGEX.findAll(attributesString).associate { matchResult ->
            val key = matchResult.groupValues[1]
            val value = matchResult.groupValues[2].removeSurrounding("\"")
            key to value
        }
    }

    private fun parseHlsByteRange(rawValue: String?, previousEndInclusive: Long): ByteRange? {
        val cleanValue = rawValue?.trim()?.takeIf(String::isNotBlank) ?: return null
        val rawLength = cleanValue.substringBefore('@').toLongOrNull() ?: return null
        val explicitStart = cleanValue.substringAfter('@', missingDelimiterValue = "").toLongOrNull()
        val start = explicitStart ?: (previousEndInclusive + 1L).coerceAtLeast(0L)
        return ByteRange(start = start, endInclusive = start + rawLength - 1L)
    }

    private fun parseByteRange(rawValue: String): ByteRange? {
        val normalized = normalizeHttpRangeHeader(rawValue) ?: return null
        val fields = normalized.removePrefix("bytes=").split('-', limit = 2)
        val start = fields.getOrNull(0)?.toLongOrNull() ?: return null
        val endInclusive = fields.getOrNull(1)?.toLongOrNull() ?: return null
        return ByteRange(start, endInclusive)
    }

    private fun normalizeHttpRangeHeader(rawValue: String?): String? {
        val cleanValue = rawValue?.trim()?.takeIf(String::isNotBlank) ?: return null
        val unwrappedValue = cleanValue.removePrefix("bytes=").removePrefix("Bytes=").trim()
        val fields = unwrappedValue.split(*charArrayOf(), limit = 2)
        if (fields.size != 2) return null
        val start = fields[0].trim().toLongOrNull() ?: return null
        val endInclusive = fields[1].trim().toLongOrNull() ?: return null
        if (endInclusive < start) return null
        return "bytes=$start-$endInclusive"
    }

    private fun resolveUrl(baseUrl: String, relativeOrAbsoluteUrl: String): String? {
        val normalizedBaseUrl = normalizeUrl(baseUrl) ?: return null
        val cleanValue = relativeOrAbsoluteUrl.trim()
        cleanValue.toHttpUrlOrNull()?.let { absoluteUrl ->
            return normalizeUrl(absoluteUrl.toString())
        }
        val resolvedUrl = normalizedBaseUrl.toHttpUrlOrNull()?.resolve(cleanValue) ?: return null
        return normalizeUrl(resolvedUrl.toString())
    }

    private fun normalizeUrl(urlString: String): String? {
        val httpUrl = urlString.trim().toHttpUrlOrNull() ?: return null
        return httpUrl.newBuilder()
            .query(null)
            .fragment(null)
            .build()
            .toString()
    }

    private fun buildLookupKey(url: String, range: String?): String {
        val normalizedRange = normalizeHttpRangeHeader(range)
        return if (normalizedRange.isNullOrBlank()) {
            url
        } else {
            "$url|$normalizedRange"
        }
    }

    private fun parseDashDocument(manifestBody: String): Document? {
        return runCatching {
            val sanitized = sanitizeDashManifest(manifestBody)
            val factory = documentBuilderFactoryProvider()
            configureDashParserFactory(factory)
            factory.newDocumentBuilder().parse(InputSource(StringReader(sanitized)))
        }.onFailure {
            Log.balancer.warn("P2P: Failed to parse DASH MPD for segment identity: $it")
        }.getOrNull()
    }

    private fun configureDashParserFactory(factory: DocumentBuilderFactory) {
        factory.isNamespaceAware = false
        runFactoryConfiguration("FEATURE_SECURE_PROCESSING") {
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true)
        }
        runFactoryConfiguration("disallow-doctype-decl") {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        }
        runFactoryConfiguration("external-general-entities") {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        }
        runFactoryConfiguration("external-parameter-entities") {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        }
        runFactoryConfiguration("load-external-dtd") {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        }
        runFactoryConfiguration("ACCESS_EXTERNAL_DTD") {
            factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "")
        }
        runFactoryConfiguration("ACCESS_EXTERNAL_SCHEMA") {
            factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalSchema", "")
        }
        runFactoryConfiguration("setXIncludeAware") {
            factory.setXIncludeAware(false)
        }
        runFactoryConfiguration("setExpandEntityReferences") {
            factory.setExpandEntityReferences(false)
        }
    }

    private inline fun runFactoryConfiguration(settingName: String, block: () -> Unit) {
        runCatching(block).onFailure {
            Log.balancer.debug("P2P: DASH parser setting $settingName unsupported: ${it.message}")
        }
    }

    private fun sanitizeDashManifest(manifestBody: String): String = manifestBody
        .replace(Regex("""<!DOCTYPE[^>]*>""", RegexOption.IGNORE_CASE), "")

    private fun String.isDashManifest(): Boolean = contains("", ignoreCase = true)

    private fun String.isHlsManifest(): Boolean = contains("", ignoreCase = true)

    private fun String.isHlsMasterManifest(): Boolean =
        contains("", ignoreCase = true) ||
            contains("", ignoreCase = true) ||
            contains("#EXT-X-I-FRAME-STREAM-INF", ignoreCase = true)

    private fun String.sha256(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(toByteArray(Charsets.UTF_8))
        return bytes.joinToString(separator = "") { byte -> "%02x".format(Locale.US, byte) }.take(32)
    }

    companion object {
        private const val REPRESENTATION_ID_TOKEN = "\$RepresentationID\$"
        private const val DASH_CAPTURE_TOKEN = "__NPAW_CAPTURE__"
        private const val DASH_ESCAPED_DOLLAR_PLACEHOLDER = "__NPAW_ESCAPED_DOLLAR__"
        private val HLS_ATTRIBUTE_REGEX = Regex("")
        private val NUMBER_TOKEN_REGEX = Regex("""\${'$'}Number(?:%0\d+d)?\${'$'}""")
        private val BANDWIDTH_TOKEN_REGEX = Regex("""\${'$'}Bandwidth(?:%0\d+d)?\${'$'}""")
        private val TIME_TOKEN_REGEX = Regex("")
        private val HLS_RENDITION_PATTERN = Regex("""(?i)(?:^|[_-])(avc|hevc|uhd|hd|sd|low|mid|high|main|video)""")
        private val HLS_RESOLUTION_PATTERN = Regex("")

        fun defaultDashSingleFileIndexLoader(): DashSingleFileIndexLoader {
            val client = OkHttpClient()
            return DashSingleFileIndexLoader { request ->
                runCatching { client.newCall(request).execute().use { response -> response.body?.takeIf { response.isSuccessful }?.bytes() } }
                    .getOrNull()
            }
        }

        fun canonicalDashTrackKey(
            trackType: TrackType,
            adaptationIdentity: String,
            representationIdentity: String
        ): String = when (trackType) {
            TrackType.VIDEO -> "video:${representationIdentity.ifBlank { adaptationIdentity }}"
            else -> "${trackType.name.lowercase(Locale.US)}:$adaptationIdentity"
        }

        fun buildDashRenditionKey(
            trackType: TrackType,
            adaptationIdentity: String,
            representationIdentity: String
        ): String = canonicalDashTrackKey(
            trackType = trackType,
            adaptationIdentity = adaptationIdentity,
            representationIdentity = representationIdentity
        )
    }

    private data class DashTemplateMatcher(
        val ownerManifestUrl: String,
        val mediaRegexes: List<Regex>,
        val presentationId: String,
        val periodIdentity: String,
        val trackType: TrackType,
        val adaptationIdentity: String,
        val representationIdentity: String,
        val renditionResourceUrl: String,
        val tokenKind: DashTokenKind,
        val durationsByToken: Map<String, Long>,
        val defaultDurationMilliseconds: Long?,
        val bandwidthBps: Long? = null
    ) {
        fun resolve(url: String): ManifestSegmentMatch? {
            val match = mediaRegexes.firstNotNullOfOrNull { it.matchEntire(url) } ?: return null
            val token = when (tokenKind) {
                DashTokenKind.NUMBER,
                DashTokenKind.TIME -> match.groupValues.getOrNull(1)?.takeIf(String::isNotBlank)

                DashTokenKind.NONE -> null
            }
            // The timeline's tokens are unpadded numbers, e.g. "00012" of $Number%05d$ is "12".
            val timelineToken = token?.toLongOrNull()?.toString() ?: token
            if (timelineToken != null && durationsByToken.isNotEmpty() && !durationsByToken.containsKey(timelineToken)) return null

            val durationMilliseconds = timelineToken?.let { durationsByToken[it] } ?: defaultDurationMilliseconds
            val canonicalLabel = when (tokenKind) {
                DashTokenKind.NUMBER -> "number:${token ?: "unknown"}"
                DashTokenKind.TIME -> "time:${token ?: "unknown"}"
                DashTokenKind.NONE -> "media"
            }
            return ManifestSegmentMatch(
                canonicalKey = "dash:$presentationId:${canonicalDashTrackKey(trackType, adaptationIdentity, representationIdentity)}:$periodIdentity:$canonicalLabel",
                rendition = buildDashRenditionKey(
                    trackType = trackType,
                    adaptationIdentity = adaptationIdentity,
                    representationIdentity = representationIdentity
                ),
                renditionResourceUrl = renditionResourceUrl,
                trackType = trackType,
                isInitialization = false,
                segmentDurationMilliseconds = durationMilliseconds,
                bandwidthBps = bandwidthBps
            )
        }
    }
}
