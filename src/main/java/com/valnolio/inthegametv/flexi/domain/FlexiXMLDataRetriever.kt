/*
 * Fetches XML (VAST) documents through the network executor, parses them into DOM documents,
 * caches them by URL and answers XPath queries against them. init loads the base document; retrive
 * and retriveList read from it directly, or follow a chain of URLs where every path but the last
 * yields the next document to load and the last path is read from the final one.
 * processAutomaticVast starts at the base document and follows wrapper ad tag URLs until an inline
 * ad is reached, collecting values from each document and throwing AutoVastErrorLog errors for a
 * missing linear creative, missing media or too many wrappers. All methods share the
 * sourcesDocument cache and baseSourceUrl, so init must run before any retrieval, and release
 * resets everything.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.domain.model.logs.AutoVastDataLog
import com.valnolio.inthegametv.domain.model.logs.AutoVastErrorLog
import com.valnolio.inthegametv.domain.model.logs.AutoVastXmlData
import com.valnolio.inthegametv.flexi.domain.model.AutomaticVast
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiMappingSource
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingSource
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingSources
import com.valnolio.inthegametv.flexi.domain.model.FlexiPath
import com.valnolio.inthegametv.utils.Logger
import java.io.StringReader
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.Transformer
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathException
import javax.xml.xpath.XPathFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.CDATASection
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.w3c.dom.Text
import org.xml.sax.InputSource

/**
 * Flexi module for XML
 */
class FlexiXMLDataRetriever(
    private val iNetworkCallExecutor: INetworkCallExecutor,
) : IFlexiDataRetriever {
    /**
     * Raw response bodies of every real network fetch, in fetch order; cache hits in loadXML add
     * nothing here.
     */
    internal val sources = mutableListOf<String>()
    /**
     * Every URL passed to putCachedDocument, so repeats and URLs whose parse gave null are listed
     * too.
     */
    internal val sourceUrls = mutableListOf<String>()
    /**
     * Document cache keyed by URL, in insertion order; a null value means the body was empty or
     * failed to parse without throwing, and loadXML treats such an entry as missing and fetches
     * again.
     */
    internal val sourcesDocument = mutableMapOf<String, Document?>()
    /**
     * Set by init and cleared by release; retrive, retriveList and processAutomaticVast find the
     * base document through this key.
     */
    internal var baseSourceUrl: String = ""

    /**
     * Loads with throwing enabled, so a failed fetch or parse throws FailXml; false comes back
     * only when the body was empty or "{}", and that null is still cached.
     */
    override suspend fun init(source: String): Boolean {
        baseSourceUrl = source
        val sourceDocument = loadXML(source, true)
        putCachedDocument(source, sourceDocument)

        return sourceDocument != null
    }

    override suspend fun release() {
        sources.clear()
        sourcesDocument.clear()
        sourceUrls.clear()
        baseSourceUrl = ""
    }

    /**
     * Result holds an inline ad's final items; MixedResult holds a wrapper's items plus the ad tag
     * URL to load next.
     */
    sealed class AutomaticMappingResult {
        data class Result(val items: List<String>) : AutomaticMappingResult()
        data class MixedResult(val url: String, val items: List<String>) : AutomaticMappingResult()
    }

    suspend fun processAutomaticVast(
        automaticVast: AutomaticVast,
        isVastFlexi: Boolean = false,
        ignorePath: String? = null
    ): List<String> = withContext(Dispatchers.Default) {
        // Null when init has not succeeded; the single-document pass then yields an empty Result.
        val baseSourceDocument = sourcesDocument[baseSourceUrl]
        val firstTryRes = processAutomaticVast(baseSourceDocument, automaticVast, isVastFlexi)

        return@withContext when (firstTryRes) {
            is AutomaticMappingResult.MixedResult -> processAutomaticVastMixed(
                firstTryRes,
                automaticVast,
                isVastFlexi,
                ignorePath
            )

            is AutomaticMappingResult.Result -> {
                // Only VALUE mode treats an empty inline result as an error; other modes return
                // the empty list.
                if (automaticVast == AutomaticVast.VALUE && firstTryRes.items.isEmpty()) {
                    throw AutoVastErrorLog.MediaFileNotFound(
                        convertXmlDomToString(baseSourceDocument) ?: ""
                    )
                }

                firstTryRes.items
            }
        }
    }

    /**
     * Follows the wrapper chain, collecting the items of every document, until an inline
     * result is reached or more than five wrappers have been loaded
     */
    private suspend fun processAutomaticVastMixed(
        mixedRes: AutomaticMappingResult.MixedResult,
        automaticVast: AutomaticVast,
        isVastFlexi: Boolean = false,
        ignorePath: String? = null
    ): List<String> {
        // Items are accumulated from the outermost wrapper inwards, so the result keeps that
        // order.
        val allItems = mixedRes.items.toMutableList()
        var latestMixedRes = mixedRes

        // Counts documents processed, starting at 1 for the base document; the k-th loaded
        // document brings it to k + 1.
        var tryCount = 1
        var finalResultReached = false

        // Load failures throw FailXml unless ignorePath is exactly the wrapper tag path; then a
        // failed parse gives null, the loop never runs and the items gathered so far are returned.
        var latestNewXmlDoc =
            loadXML(latestMixedRes.url, ignorePath != "VAST/Ad/Wrapper/VASTAdTagURI")
        while (latestNewXmlDoc != null) {
            // Cached so retriveTillFound can later search the wrapper documents as well.
            putCachedDocument(latestMixedRes.url, latestNewXmlDoc)
            val newXmlDocRes = processAutomaticVast(latestNewXmlDoc, automaticVast, isVastFlexi)
            tryCount++

            when (newXmlDocRes) {
                is AutomaticMappingResult.MixedResult -> {
                    latestMixedRes = newXmlDocRes
                    allItems.addAll(latestMixedRes.items)
                }

                is AutomaticMappingResult.Result -> {
                    if (automaticVast == AutomaticVast.VALUE && newXmlDocRes.items.isEmpty()) {
                        throw AutoVastErrorLog.MediaFileNotFound(
                            convertXmlDomToString(latestNewXmlDoc) ?: ""
                        )
                    }

                    allItems.addAll(newXmlDocRes.items)
                    finalResultReached = true
                }
            }

            // The sixth loaded document sets tryCount to 7 and throws MoreThan5 even if it is the
            // inline ad, so at most five loaded documents succeed.
            if (tryCount > 6) {
                throw AutoVastErrorLog.MoreThan5
            }

            if (finalResultReached) {
                break
            } else {
                // If the next URL is already cached, loadXML returns that document without a
                // fetch; tryCount still bounds such a cycle.
                latestNewXmlDoc =
                    loadXML(latestMixedRes.url, ignorePath != "VAST/Ad/Wrapper/VASTAdTagURI")
            }
        }
        return allItems
    }

    /**
     * Reads the automatic VAST paths from a single document: an inline ad gives the final items,
     * a wrapper gives its items together with the next ad tag url
     */
    private fun processAutomaticVast(
        document: Document?,
        automaticVast: AutomaticVast,
        isVastFlexi: Boolean = false
    ): AutomaticMappingResult {
        // Only the first Ad is examined; an inline ad is recognised by any InLine node under it.
        val inLineNodes = document?.let { doc -> getNodesByPath(doc, FlexiPath("VAST/Ad[1]/InLine")) }
        val isInLine = inLineNodes != null && inLineNodes.length > 0

        val wrapperUrl: String? = if (isInLine) {
            val linearNodes = document?.let { doc ->
                getNodesByPath(doc, FlexiPath("VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear"))
            }
            // When isInLine holds the document is non-null, so this throws LinearNotFound when the
            // first ad has no Linear creative, unless isVastFlexi allows it.
            if (linearNodes == null || linearNodes.length == 0 && !isVastFlexi) {
                throw AutoVastErrorLog.LinearNotFound(convertXmlDomToString(document) ?: "")
            }
            null
        } else {
            // A wrapper's next URL is the first trimmed text value of VASTAdTagURI; if the tag is
            // missing or empty the wrapper is returned as a plain Result and the chain stops.
            document?.let { doc ->
                getValuesByPath(doc, FlexiPath("VAST/Ad[1]/Wrapper/VASTAdTagURI"))
            }?.firstOrNull()
        }

        // Paths containing the inline prefix are read only from inline documents and all other
        // paths only from wrappers; paths matching no node give null and are dropped.
        val items = automaticVast.xPaths
            .filter { xPath -> xPath.contains("VAST/Ad[1]/InLine") == isInLine }
            .mapNotNull { xPath -> document?.let { doc -> getValuesByPath(doc, FlexiPath(xPath)) } }
            .flatten()

        return if (wrapperUrl != null) {
            AutomaticMappingResult.MixedResult(wrapperUrl, items)
        } else {
            AutomaticMappingResult.Result(items)
        }
    }

    /**
     * function to retrive the data from the specified source or a list across all cached documents;
     * returns the first non-null value for a single source, or every found value for a list of sources
     * @param [source] the source to execute
     */
    suspend fun retriveTillFound(source: BaseFlexiMappingSource): List<String> {
        return when (source) {
            is FlexiMappingSource -> {
                var finalValue: String? = null

                // Documents are searched in the order they were cached, base first; the first
                // non-null value wins and an exception from one document is logged and skipped.
                sourcesDocument.values.forEach { doc ->
                    if (finalValue == null && doc != null) {
                        try {
                            finalValue = getValueByPath(document = doc, path = source.paths)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }

                listOfNotNull(finalValue)
            }

            is FlexiMappingSources -> {
                val allData = mutableListOf<String>()
                // For paths [A, B, C], each cached document yields a URL via A, that document
                // yields one via B, and C is read from the last one.
                val intermediatePaths = source.paths.dropLast(1)

                // The keys are copied at loop start, so documents cached inside the loop are not
                // visited.
                for (url in sourcesDocument.keys.toList()) {
                    // Any failure, such as a missing value hitting the !! or a network error, is
                    // logged and that starting document contributes nothing.
                    val finalValue = try {
                        var augmentedSourceDocument = sourcesDocument[url]

                        intermediatePaths.forEach { path ->
                            val sourceVal = augmentedSourceDocument?.let { sourceDoc ->
                                getValueByPath(
                                    document = sourceDoc,
                                    path = path
                                )
                            }!!

                            // A parse failure here gives a null document instead of throwing,
                            // which makes the next step's !! fail and skip this start.
                            augmentedSourceDocument = loadXML(sourceVal, false)
                            putCachedDocument(sourceVal, augmentedSourceDocument)
                        }

                        augmentedSourceDocument?.let { sourceDoc ->
                            getValueByPath(
                                document = sourceDoc,
                                path = source.paths.last()
                            )
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        null
                    }

                    finalValue?.let { allData.add(it) }
                }

                allData
            }
        }
    }

    /**
     * function to retrive the data from the specified source
     * @param [source] the source to execute
     */
    @Throws(NullPointerException::class)
    override suspend fun retrive(source: BaseFlexiMappingSource): String {
        // The trailing !! throws NullPointerException when the base or chained document is missing
        // or the path has no single-text value.
        return withContext(Dispatchers.Default) {
            when (source) {
                is FlexiMappingSource -> {
                    val sourceDocument = sourcesDocument[baseSourceUrl]
                    return@withContext sourceDocument?.let { sourceDoc ->
                        getValueByPath(
                            document = sourceDoc,
                            path = source.paths
                        )
                    }
                }

                is FlexiMappingSources -> {
                    return@withContext retrieveDocFromSources(source)?.let {
                        source.paths.last().let { lastUrl ->
                            getValueByPath(
                                document = it,
                                path = lastUrl
                            )
                        }
                    }
                }
            }
        }!!
    }

    /**
     * function to retrive the data from the list of all mappings
     * @param [sources] the list of sources to execute
     */
    @Throws(NullPointerException::class)
    override suspend fun retriveList(sources: List<BaseFlexiMappingSource>): List<String> {
        // Each source must match at least one node: a non-matching path yields null and the !!
        // throws, aborting the whole list; results are flattened in source order.
        return withContext(Dispatchers.Default) {
            val allResults = arrayListOf<List<String>>()

            for (source in sources) {
                val itemsList = when (source) {
                    is FlexiMappingSource -> {
                        val sourceDocument = sourcesDocument[baseSourceUrl]
                        sourceDocument?.let { sourceDoc ->
                            getValuesByPath(
                                document = sourceDoc,
                                path = source.paths
                            )
                        }!!
                    }

                    is FlexiMappingSources -> {
                        retrieveDocFromSources(source)?.let {
                            getValuesByPath(
                                document = it,
                                path = source.paths.last()
                            )
                        }!!
                    }
                }

                allResults.add(itemsList)
            }

            return@withContext allResults.flatten()
        }
    }

    /**
     * Wraps the raw XPath string and returns the first single-text value, or null.
     */
    fun retrivePath(document: Document, path: String): String? {
        return getValueByPath(
            document = document,
            path = FlexiPath(path)
        )
    }

    /**
     * Looks for a NonLinear element in any Creative of the first ad.
     */
    fun isNonLinearDocument(document: Document): Boolean {
        return getNodesByPath(
            document = document,
            path = FlexiPath("VAST/Ad[1]/InLine/Creatives/Creative/NonLinearAds/NonLinear")
        ).length > 0
    }

    /**
     * Only the first Creative of the first ad is checked for a Linear element.
     */
    fun isLinearDocument(document: Document): Boolean {
        return getNodesByPath(
            document = document,
            path = FlexiPath("VAST/Ad[1]/InLine/Creatives/Creative[1]/Linear")
        ).length > 0
    }

    /**
     * Overwrites the cached document but always appends the URL, so sourceUrls can hold
     * duplicates.
     */
    private fun putCachedDocument(sourceUrl: String, document: Document?) {
        sourcesDocument[sourceUrl] = document
        sourceUrls.add(sourceUrl)
    }

    /**
     * Starts at the base document and loads each intermediate URL with throwing enabled; a missing
     * value throws NullPointerException through the !!.
     */
    @Throws(NullPointerException::class)
    private suspend fun retrieveDocFromSources(source: FlexiMappingSources): Document? {
        var augmentedSourceDocument = sourcesDocument[baseSourceUrl]

        source.paths.dropLast(1).forEach { path ->
            val sourceVal =
                augmentedSourceDocument?.let { sourceDoc -> getValueByPath(sourceDoc, path) }!!

            augmentedSourceDocument = loadXML(sourceVal, true)
            putCachedDocument(sourceVal, augmentedSourceDocument)
        }

        return augmentedSourceDocument
    }

    /**
     * Returns null when no node matches, but an empty list when nodes match and none has exactly
     * one meaningful child; each kept value is trimmed, so a single CDATA child " url " gives
     * "url".
     */
    private fun getValuesByPath(document: Document, path: FlexiPath): List<String>? {
        return try {
            val results = getNodesByPath(document, path)
            var xPathValues: MutableList<String>? = null
            if (results.length > 0) xPathValues = mutableListOf()
            for (i in 0 until results.length) {
                val node = results.item(i)
                val nodeElements = node.childNodes.toList()
                if (nodeElements.size == 1) nodeElements.first().nodeValue?.let { xPathValues!!.add(it.trim()) }
            }
            xPathValues
        } catch (e: XPathException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Function to parse a XML and return a value by the xPath selector
     * @param document xml entry body data
     * @param path xPath
     * @return The value of the path
     */
    private fun getValueByPath(document: Document, path: FlexiPath): String? {
        // Element children have a null nodeValue, so a node whose only child is an element is
        // passed over and the next matching node is tried.
        try {
            val results = getNodesByPath(document, path)

            for (i in 0 until results.length) {
                val node = results.item(i)
                val nodeElements = node.childNodes.toList()
                if (nodeElements.size == 1) nodeElements.first().nodeValue?.let { return it.trim() }
            }
        } catch (e: XPathException) {
            e.printStackTrace()
        }

        return null
    }

    private fun getNodesByPath(document: Document, path: FlexiPath): NodeList {
        // A new factory and XPath are created per call; the expression is evaluated from the
        // document node, so "VAST/Ad" starts at the root element.
        val xpathFactory = XPathFactory.newInstance()
        val xpath = xpathFactory.newXPath()
        val nodeList = xpath.compile(path.path)
            .evaluate(document, XPathConstants.NODESET) as NodeList

        return nodeList
    }

    private suspend fun loadXML(url: String, shouldThrowOnFailedLoad: Boolean): Document? {
        // Cache hits only count for non-null entries.
        if (sourcesDocument[url] != null) {
            return sourcesDocument[url]
        }

        // Any fetch exception, including a null body caught through the !!, becomes FailXml(null)
        // whatever shouldThrowOnFailedLoad says.
        val body: String = try {
            iNetworkCallExecutor.executeGet(url)!!
        } catch (e: Exception) {
            throw AutoVastErrorLog.FailXml(null)
        }

        // Recorded before parsing, so bodies that fail to parse are kept as well.
        sources.add(body)
        return buildDocument(
            body = body,
            url = url,
            shouldThrowOnFailedLoad = shouldThrowOnFailedLoad
        )
    }

    @Throws(AutoVastErrorLog.FailXml::class)
    private fun buildDocument(
        body: String,
        url: String,
        shouldThrowOnFailedLoad: Boolean = true
    ): Document? {
        var doc: Document? = null
        try {
            // Empty or "{}" bodies return null without throwing, even when throwing is requested.
            if (body != "" && body != "{}") {
                val factory = DocumentBuilderFactory.newInstance()
                // Refuse external entities where the parser supports these features
                runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
                runCatching { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
                doc = factory.newDocumentBuilder()
                    .parse(InputSource(StringReader(body)))
                // The request count is the cache size plus one, taken before the caller caches
                // this document.
                Logger.quickLog(
                    AutoVastDataLog(
                        AutoVastXmlData(
                            xmlRequestCount = sourcesDocument.size + 1,
                            xmlUrl = url,
                            xmlResponse = body
                        )
                    )
                )
            }
        } catch (e: Exception) {
            // With the flag false, parse errors are swallowed and null is returned.
            if (shouldThrowOnFailedLoad)
                throw AutoVastErrorLog.FailXml(body)

        }
        return doc
    }

    /**
     * Function transform the nodeList to List
     * @receiver the entry body value node list
     * @return List of the non-empty nodes, only the CDATA sections when there are any
     */
    private fun NodeList.toList(): List<Node> {
        val list = mutableListOf<Node>()
        for (i in 0 until this.length) {
            val node = this.item(i)
            // Only empty text or text exactly "\n" is skipped; indented whitespace such as "\n  "
            // is kept.
            if (node is Text && (node.nodeValue.isNullOrEmpty() || node.nodeValue == "\n")) {
                continue
            }
            list.add(node)
        }
        // For <Tag>\n  <![CDATA[x]]>\n</Tag> the kept nodes are "\n  " and the CDATA, and the
        // CDATA filter leaves the single CDATA node, so callers see one child.
        return if (list.any { it is CDATASection }) list.filterIsInstance<CDATASection>() else list
    }

    /**
     * Serialises the document with a default transformer; any error is logged and null returned,
     * and callers substitute an empty string in the thrown error.
     */
    private fun convertXmlDomToString(xmlDocument: Document?): String? {
        val transformerFactory: TransformerFactory = TransformerFactory.newInstance()

        try {
            val transformer: Transformer = transformerFactory.newTransformer()
            val writer = StringWriter()
            transformer.transform(DOMSource(xmlDocument), StreamResult(writer))
            return writer.buffer.toString()
        } catch (e: TransformerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
