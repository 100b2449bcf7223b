/*
 * Resolves a flexi model's data mapping by loading an XML or VAST source and writing the extracted
 * values into the model's nodes. resolveMapping is the only entry point: it fills the model with
 * the caller's variables, chooses between plain mapping and the VAST-flexi path, and turns every
 * non-cancellation failure into a logged error and a null result. Both paths share one lazily
 * created FlexiXMLDataRetriever. It is init-ed with a source URL before any retrieval and released
 * at the end of each resolveMapping call. processMappingItem sends each mapping item, node by
 * node, to automatic-VAST, list or single-value mapping.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.di.ProcessVariablesFactory
import com.valnolio.inthegametv.domain.model.logs.AutoVastErrorLog
import com.valnolio.inthegametv.domain.model.logs.SystemErrorLog
import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.model.AutomaticVast
import com.valnolio.inthegametv.flexi.domain.model.AutomaticVastItem
import com.valnolio.inthegametv.flexi.domain.model.AutomaticVastMappingItem
import com.valnolio.inthegametv.flexi.domain.model.FlexiAnalytics
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiData
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiLaunch
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingItem
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingSource
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingSources
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import com.valnolio.inthegametv.flexi.domain.model.FlexiSourceType
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics
import com.valnolio.inthegametv.flexi.domain.model.IFlexiP
import com.valnolio.inthegametv.flexi.utils.DurationUtils
import com.valnolio.inthegametv.utils.FlexiUtils
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.valnolio.inthegametv.flexi.domain.model.AutomaticVastMappingItem.Companion.asAutomaticVastMappingItem

class FlexiMappingResolver : IFlexiMappingResolver {

    /**
     * One retriever holds the loaded source state for every helper below. The finally block in
     * resolveMapping touches it, so it is created even when no mapping runs.
     */
    private val flexiXMLDataRetriever: FlexiXMLDataRetriever by lazy {
        FlexiXMLDataRetriever(NetworkCallExecutorImpl())
    }

    /**
     * Returns the resolved model with its launch duration in seconds. The result is null when the
     * source type is unsupported, the source cannot be loaded while mappings exist, or any step
     * throws.
     */
    override suspend fun resolveMapping(
        flexiModel: FlexiModel,
        vars: Map<String, Any?>
    ): IFlexiMappingResolver.FlexiResolved? {
        Logger.d(this::class.java.simpleName, "resolveMapping $flexiModel")
        return try {
            // All resolution, including network loading through the retriever, runs on the Default
            // dispatcher instead of the caller's context.
            withContext(Dispatchers.Default) {
                // With no data block there is nothing to map, so the untouched input model is
                // returned as is.
                if (flexiModel.data == null) {
                    IFlexiMappingResolver.FlexiResolved(
                        model = flexiModel,
                        duration = flexiModel.launch?.durationAsSeconds
                    )
                } else {
                    // Only the initialized copy is mapped. The original flexiModel is kept as the
                    // fallback for when the source fails to load.
                    val newFlexiModel = flexiModel.initializeModel(vars)
                    val data = newFlexiModel.data!!

                    // XML, or VAST without a path, uses plain mapping. VAST with a path first
                    // tries to load an embedded flexi. Any other combination, for example XML with
                    // a path, gives null.
                    when {
                        ((data.sourceTypeAsEnum == FlexiSourceType.XML
                                || data.sourceTypeAsEnum == FlexiSourceType.VAST)
                                && data.path == null) -> processVastMapping(
                            data = data,
                            model = newFlexiModel,
                            flexiModel = flexiModel
                        )
                        // When the embedded-flexi route yields nothing, the same data is mapped
                        // directly as a VAST source.
                        data.sourceTypeAsEnum == FlexiSourceType.VAST && data.path != null ->
                            processVastFlexi(newFlexiModel) ?: processVastMapping(
                                data = data,
                                model = newFlexiModel,
                                flexiModel = flexiModel
                            )
                        else -> null
                    }
                }
            }
        } catch (e: Exception) {
            // Every exception except cancellation, including the IllegalStateException thrown for bad
            // mapping items or missing nodes, ends here as a logged error and a null result.
            if (e is CancellationException) throw e
            // AutoVastErrorLog is already a loggable error and is logged unchanged. Any other
            // exception is wrapped with its stack trace.
            if (e is AutoVastErrorLog)
                Logger.quickLog(e)
            else
                Logger.quickLog(SystemErrorLog(SystemErrorLog.ErrorData(e.stackTraceToString())))
            null
        } finally {
            // Runs after success, failure and cancellation alike, so the retriever never keeps the
            // loaded source between calls.
            flexiXMLDataRetriever.release()
        }
    }

    /**
     * Applies every mapping item of the initialized model against data.sourceUrl, after its
     * variables are substituted.
     */
    private suspend fun processVastMapping(
        data: FlexiData,
        model: FlexiModel,
        flexiModel: FlexiModel
    ): IFlexiMappingResolver.FlexiResolved? {
        val sourceUrl =
            ProcessVariablesFactory().invoke(ProcessVariables.Param(data.sourceUrl, false))
        // A source that fails to load is fine only when there is nothing to map. In that case the
        // original, uninitialized model is returned. Otherwise the result is null.
        if (flexiXMLDataRetriever.init(sourceUrl).not()) {
            return if (data.mapping.isEmpty()) IFlexiMappingResolver.FlexiResolved(
                model = flexiModel,
                duration = flexiModel.launch?.durationAsSeconds
            ) else null
        }
        Logger.d(this::class.java.simpleName, "initialized")
        // Each item must match the source mode: VAST items need an autoVastItem and XML items must
        // not have one. A mismatch throws, and resolveMapping turns that into null.
        model.data!!.mapping.forEach { mappingItem ->
            if (((data.sourceTypeAsEnum == FlexiSourceType.VAST
                        && mappingItem.autoVastItem == null)
                        || (data.sourceTypeAsEnum == FlexiSourceType.XML
                        && mappingItem.autoVastItem != null))
            ) throw IllegalStateException("Not supported mapping item for mode ${data.sourceType}")
            processMappingItem(
                model = model,
                mappingItem = mappingItem
            )
        }
        return IFlexiMappingResolver.FlexiResolved(
            model = model,
            duration = model.launch?.durationAsSeconds
        )
    }

    /**
     * Loads the VAST source, finds a flexi definition inside it, adds the VAST impression and
     * start trackers to that flexi, and then maps the embedded flexi against its own source.
     * Returns null at any step that finds nothing.
     */
    private suspend fun processVastFlexi(model: FlexiModel): IFlexiMappingResolver.FlexiResolved? {
        val vastFlexiLink = "VAST/Ad/Wrapper/VASTAdTagURI"
        val sourceUrl =
            ProcessVariablesFactory().invoke(ProcessVariables.Param(model.data?.sourceUrl, false))
        if (flexiXMLDataRetriever.init(sourceUrl).not()) {
            return null
        }
        // Collects the raw path strings of data.path. A single source gives a one-element list,
        // and a null path gives an empty list.
        val neededPathsForFlexi = when (val path = model.data?.path) {
            is FlexiMappingSource -> listOf(path.paths).map { it.path }
            is FlexiMappingSources -> path.paths.map { it.path }
            null -> emptyList()
        }

        // Impression and start-tracker URLs are joined in that order. The wrapper ad-tag path is
        // passed as ignorePath only when the flexi's own path asks for that node.
        val vastAnalytics =
            flexiXMLDataRetriever.processAutomaticVast(
                AutomaticVast.ANALYTICS_IMPRESSION,
                true,
                if (neededPathsForFlexi.contains("VAST/Ad/Wrapper/VASTAdTagURI")) "VAST/Ad/Wrapper/VASTAdTagURI" else null
            ) + flexiXMLDataRetriever.processAutomaticVast(
                AutomaticVast.ANALYTICS_START_VAST_FLEXI,
                true,
                if (neededPathsForFlexi.contains(vastFlexiLink)) vastFlexiLink else null
            )
        // More sources than parsed documents means the last loaded source produced no document, so
        // its raw value becomes the only candidate. Otherwise the path is searched for only when
        // the last document is non-linear.
        val paths: List<String>? =
            if (flexiXMLDataRetriever.sources.size > flexiXMLDataRetriever.sourcesDocument.size)
                listOf(flexiXMLDataRetriever.sources.last())
            else {
                flexiXMLDataRetriever.sourcesDocument.values.lastOrNull()?.let { lastDocument ->
                    if (flexiXMLDataRetriever.isNonLinearDocument(lastDocument))
                        // A null data path, or a search that finds nothing, ends the whole method
                        // with null and not just this branch.
                        model.data?.path?.let { path ->
                            flexiXMLDataRetriever.retriveTillFound(
                                path
                            )
                        } ?: return null
                    else null
                }
            }
        if (paths.isNullOrEmpty()) {
            return null
        }

        // Each candidate is either inline flexi content or a link to fetch it from
        var vastFlexi: FlexiModel? = null
        var isParsed = false
        // Each candidate is tried as inline flexi text first, then as a URL fetched with GET. The
        // first one that parses wins.
        for (path in paths) {
            vastFlexi = FlexiUtils.parseFlexi(path)

            if (vastFlexi != null) {
                isParsed = true
            } else {
                val networkCallExecutorImpl = NetworkCallExecutorImpl()
                val result = networkCallExecutorImpl.executeGet(path)
                vastFlexi = result?.let { FlexiUtils.parseFlexi(it) }
                isParsed = vastFlexi != null
            }
            if (!isParsed) {
                vastFlexi = null;
            }
            if (vastFlexi != null) {
                break
            }
        }
        if (vastFlexi == null) return null
        // Merges trackers: embedded impressions [a] plus vastAnalytics [b, c] give [a, b, c].
        // Without analytics, a new FlexiAnalytics holds only [b, c]. The outer model's name
        // replaces the embedded one when it is set.
        val launch = vastFlexi.launch ?: FlexiLaunch.DEFAULT
        val newVastFlexi = vastFlexi.copy(
            name = model.name ?: vastFlexi.name,
            launch = launch.copy(
                analytics = (launch.analytics?.copy(
                    impression = (launch.analytics?.impression ?: emptyList()) + vastAnalytics
                )) ?: FlexiAnalytics(null, vastAnalytics),
            )
        )
        // An embedded flexi without data needs no mapping and is returned with the merged
        // trackers.
        val data = newVastFlexi.data ?: return IFlexiMappingResolver.FlexiResolved(
            model = newVastFlexi,
            duration = newVastFlexi.launch?.durationAsSeconds
        )
        val embeddedSourceUrl =
            ProcessVariablesFactory().invoke(ProcessVariables.Param(data.sourceUrl, false))
        // The shared retriever is pointed at the embedded flexi's own source before its mappings
        // run. A load failure gives null.
        if (flexiXMLDataRetriever.init(embeddedSourceUrl).not()) {
            return null
        }
        // Uses the same mode check as processVastMapping, but applies it to the embedded flexi's
        // source type.
        data.mapping.forEach { mappingItem ->
            if (((data.sourceTypeAsEnum == FlexiSourceType.VAST
                        && mappingItem.autoVastItem == null)
                        || (data.sourceTypeAsEnum == FlexiSourceType.XML
                        && mappingItem.autoVastItem != null))
            ) throw IllegalStateException("Not supported mapping item for mode ${data.sourceType}")
            processMappingItem(
                model = newVastFlexi,
                mappingItem = mappingItem,
                childVastData = null,
            )
        }
        return IFlexiMappingResolver.FlexiResolved(
            model = newVastFlexi,
            duration = newVastFlexi.launch?.durationAsSeconds
        )
    }

    /**
     * Finds every node whose classId matches the destination and maps the item into each one.
     * Finding no node throws, which makes the whole resolution null.
     */
    private suspend fun processMappingItem(
        model: FlexiModel,
        mappingItem: FlexiMappingItem,
        childVastData: ChildVastData? = null,
        isVastFlexi: Boolean = false,
        ignorePath: String? = null
    ) {
        val nodes = model.findNodesByClassId(mappingItem.destination.classId)
        Logger.d(this::class.java.simpleName, "mapping item $mappingItem nodes $nodes")
        if (nodes.isEmpty()) throw IllegalStateException()

        // Automatic VAST mapping is considered only for an item with exactly one
        // FlexiMappingSource. Its path text decides whether it names automatic VAST items, and
        // null means ordinary mapping.
        val automaticVastMappingItem =
            if (mappingItem.source.size == 1)
                (mappingItem.source.first() as? FlexiMappingSource)?.paths?.path?.let {
                    it.asAutomaticVastMappingItem()
                }
            else null

        nodes.forEach { node ->
            val isVideo = node is FlexiElement
                    && node.type == FlexiColumnKind.VIDEO
            // A destination counts as analytics when the node is a FlexiVideoAnalytics or any
            // destination segment is "analytics". A duration destination needs a video element
            // plus a "duration" segment.
            val isAnalytics =
                node is FlexiVideoAnalytics || mappingItem.destination.segments.contains("analytics")
            val isDuration =
                isVideo && mappingItem.destination.segments.contains("duration")
            // Priority order: automatic VAST, then list mapping for analytics, then single-value
            // mapping.
            if (automaticVastMappingItem != null)
                processAutoVastMapping(
                    model = model,
                    mappingItem = mappingItem,
                    automaticVastMappingItem = automaticVastMappingItem,
                    node = node,
                    isDuration = isDuration,
                    childVastData = childVastData,
                    isVastFlexi = isVastFlexi,
                    ignorePath = ignorePath
                )
            else if (isAnalytics)
                processListMapping(
                    model = model,
                    mappingItem = mappingItem,
                    node = node
                )
            else processValueMapping(
                model = model,
                mappingItem = mappingItem,
                node = node,
                isDuration = isDuration
            )
        }
    }

    /**
     * Each automatic VAST item writes to the destination extended with that item's sourceSuffix,
     * so one mapping item can fill several fields.
     */
    private suspend fun processAutoVastMapping(
        model: FlexiModel,
        automaticVastMappingItem: AutomaticVastMappingItem,
        mappingItem: FlexiMappingItem,
        node: IFlexiP,
        isDuration: Boolean = false,
        childVastData: ChildVastData? = null,
        isVastFlexi: Boolean = false,
        ignorePath: String? = null
    ) {
        automaticVastMappingItem.automaticVastItems.forEach { autoVastItem ->
            val values = flexiXMLDataRetriever.processAutomaticVast(
                automaticVast = autoVastItem.automaticVast,
                isVastFlexi = isVastFlexi,
                ignorePath = ignorePath
            )
            // List kinds append any child VAST values of the same kind after the retrieved ones. A
            // kind with no child entry adds nothing.
            if (autoVastItem.automaticVast.providesList) {
                model.applyMappingList(
                    destination = mappingItem.destination.addSegment(autoVastItem.sourceSuffix),
                    values = values + (childVastData?.getDataByVastItem(autoVastItem)
                        ?: emptyList()),
                    node = node
                )
            } else {
                // An empty result makes first() throw, and resolveMapping then returns null.
                val value = values.first()
                // Duration values that DurationUtils cannot parse are skipped silently, leaving
                // the node's existing value. Values for other destinations are always applied.
                if (isDuration.not() || DurationUtils.parseDuration(value) != null) {
                    model.applyMapping(
                        destination = mappingItem.destination.addSegment(autoVastItem.sourceSuffix),
                        value = value,
                        node = node
                    )
                }
            }
        }
    }

    /**
     * Tracker and click-through URL lists taken from a child VAST, kept so they can be merged into
     * the matching automatic VAST lists.
     */
    private data class ChildVastData(
        val clickThrough: List<String>,
        val impression: List<String>,
        val complete: List<String>,
        val start: List<String>,
        val midpoint: List<String>,
        val firstQuartile: List<String>,
        val thirdQuartile: List<String>,
    ) {
        /**
         * Only the seven listed kinds have child data. Every other kind gives null, which the
         * caller treats as an empty list.
         */
        fun getDataByVastItem(automaticVast: AutomaticVastItem) =
            when (automaticVast.automaticVast) {
                AutomaticVast.CLICK_THROUGH -> clickThrough
                AutomaticVast.ANALYTICS_IMPRESSION -> impression
                AutomaticVast.ANALYTICS_START -> start
                AutomaticVast.ANALYTICS_MIDPOINT -> midpoint
                AutomaticVast.ANALYTICS_COMPLETE -> complete
                AutomaticVast.ANALYTICS_THIRD_QUARTILE -> thirdQuartile
                AutomaticVast.ANALYTICS_FIRST_QUARTILE -> firstQuartile
                else -> null
            }
    }

    private suspend fun processListMapping(
        model: FlexiModel,
        mappingItem: FlexiMappingItem,
        node: IFlexiP
    ) {
        val source = mappingItem.source
        val values = flexiXMLDataRetriever.retriveList(source)

        // Each source must yield at least one value. For example, three sources with two values
        // throw, while three sources with five values pass.
        if (mappingItem.source.size > values.size) throw IllegalStateException()

        model.applyMappingList(
            destination = mappingItem.destination,
            values = values,
            node = node
        )
        Logger.d(this::class.java.simpleName, "source ${mappingItem.source} values: $values")
    }

    /**
     * Writes one retrieved value into the destination. For a duration destination, the value is
     * written only when it parses as a duration.
     */
    private suspend fun processValueMapping(
        model: FlexiModel,
        mappingItem: FlexiMappingItem,
        node: IFlexiP,
        isDuration: Boolean = false
    ) {
        if (mappingItem.source.size > 1)
            // Every source except the last is retrieved first and its result discarded. This runs
            // those retrievals on the shared retriever in order, and only the last source supplies
            // the value.
            mappingItem.source.dropLast(1).forEach { flexiXMLDataRetriever.retrive(it) }
        val value = flexiXMLDataRetriever.retrive(mappingItem.source.last())
        if (isDuration.not() || DurationUtils.parseDuration(value) != null) {
            model.applyMapping(
                destination = mappingItem.destination,
                value = value,
                node = node
            )
            Logger.d(this::class.java.simpleName, "source ${mappingItem.source} value: $value")
        }
    }
}
