/*
 * Defines the SDK's analytics events. Each subclass fixes its name and type and the fields it
 * adds, and may carry a metric name and the tag or placement it concerns. The base class merges
 * the name, the type's ordinal and the non-null fields into one map, which providers read and
 * toString shows. Private helpers build the shared fields and report data: placement events report
 * the tag id and placement type but no publisher, and tag events report the publisher and tag id
 * but no placement type.
 */
package com.syritia.adplayer.analytics

import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.tags.AdPlayerEvent
import com.syritia.adplayer.tags.AdPlayerPlayingState
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.utils.SessionId

/**
 * The tag and placement an event concerns, as the ad server's tracking pixel reports them.
 */
internal data class TagReportData(val publisherId: String?, val tagId: String?, val placementType: PlacementType?)

/**
 * Something that happened in the SDK, handed to every [AnalyticsProvider]. [data] holds the event's
 * name under "event", its type's ordinal under "eventType" and its own fields.
 */
internal sealed class AnalyticsEvent(
    val eventName: String,
    val type: AnalyticsEventType,
    fields: Map<String, Any?> = emptyMap(),
    val tagReportData: TagReportData? = null,
    private val metric: String? = null,
) {
    /**
     * Fields are added after event and eventType, so a field with either name replaces them. For
     * example, Error("e1") yields event=error, eventType=3 and errorId=e1, and a null description
     * is left out.
     */
    val data: Map<String, Any> =
        mapOf<String, Any>("event" to eventName, "eventType" to type.ordinal) + fields.filterValues { it != null }.mapValues { it.value!! }

    /** The name the ad server counts this event under; null for events it doesn't count. */
    fun getMetric(): String? = metric

    /**
     * For example, SdkAppPaused prints as SdkAppPaused{event=appPaused, eventType=6}.
     */
    override fun toString(): String = "${this::class.simpleName}$data"

    /**
     * errorId and description come last in the sum, so they replace keys of the same name in the
     * caller's data.
     */
    class Error(errorId: String, description: String? = null, data: Map<String, Any?> = emptyMap()) :
        AnalyticsEvent("error", AnalyticsEventType.ERROR, data + mapOf("errorId" to errorId, "description" to description))

    /**
     * method and message replace any keys of the same name in params.
     */
    class Misuse(method: String, message: String, params: Map<String, Any?> = emptyMap()) :
        AnalyticsEvent("misuse", AnalyticsEventType.MISUSE, params + mapOf("method" to method, "message" to message))

    /**
     * The api name is stored under the key method.
     */
    class ApiCall(api: String, params: Map<String, Any?> = emptyMap()) :
        AnalyticsEvent("apiCall", AnalyticsEventType.API_CALL, params + mapOf("method" to api))

    /**
     * Counted under the metric init.
     */
    class InitCompleted(durationMilli: Long) :
        AnalyticsEvent("initCompleted", AnalyticsEventType.SDK, mapOf("durationMilli" to durationMilli), metric = "init")

    /**
     * Stores the session id's text, not the SessionId object.
     */
    class SessionStart(sessionId: SessionId) :
        AnalyticsEvent("sessionStart", AnalyticsEventType.SESSION_START, mapOf("sessionId" to sessionId.value), metric = "session")

    /**
     * These state events have no fields, report data or metric; in Analytics dispatch,
     * SdkAppPaused also makes each provider end its session.
     */
    class SdkAppPaused : AnalyticsEvent("appPaused", AnalyticsEventType.SDK)
    class SdkAppResumed : AnalyticsEvent("appResumed", AnalyticsEventType.SDK)
    class SdkNetworkAvailable : AnalyticsEvent("networkAvailable", AnalyticsEventType.SDK)
    class SdkNetworkLoss : AnalyticsEvent("networkLoss", AnalyticsEventType.SDK)

    /** A measured span that ended or failed. */
    sealed class Continuous(name: String, val durationMilli: Long) :
        AnalyticsEvent(name, AnalyticsEventType.SDK, mapOf("durationMilli" to durationMilli)) {
        /**
         * End and Failed carry the same data, so a provider tells them apart only by class.
         */
        class End(name: String, durationMilli: Long) : Continuous(name, durationMilli)
        class Failed(name: String, durationMilli: Long) : Continuous(name, durationMilli)
    }

    /**
     * try is the attempt number; the report has a publisher and a tag but no placement type.
     */
    class TagRequested(tagId: String, publisherId: String, tryNumber: Int) :
        AnalyticsEvent("tagRequested", AnalyticsEventType.TAG, mapOf("tagId" to tagId, "publisherId" to publisherId, "try" to tryNumber),
            TagReportData(publisherId, tagId, null), "tagRequested")

    /**
     * Its data name is tagConfigSuccess, but it is counted as tagReceived.
     */
    class TagReceived(tagId: String, publisherId: String, tryNumber: Int) :
        AnalyticsEvent("tagConfigSuccess", AnalyticsEventType.TAG, mapOf("tagId" to tagId, "publisherId" to publisherId, "try" to tryNumber),
            TagReportData(publisherId, tagId, null), "tagReceived")

    /**
     * A null tagId is dropped from data and reported as null.
     */
    class PlacementCreated(placementId: PlacementId, tagId: TagId?, placementType: PlacementType) :
        AnalyticsEvent("placementCreated", AnalyticsEventType.PLACEMENT,
            placementFields(placementId, tagId, placementType), placementReport(tagId, placementType), "placementCreated")

    /**
     * It has no metric, so the ad server does not count it.
     */
    class PlacementAttached(placementId: PlacementId, tagId: TagId?, placementType: PlacementType) :
        AnalyticsEvent("placementAttached", AnalyticsEventType.PLACEMENT,
            placementFields(placementId, tagId, placementType), placementReport(tagId, placementType))

    class PlacementDetached(placementId: PlacementId, tagId: TagId?, placementType: PlacementType, val displayDurationMillis: Long) :
        AnalyticsEvent("placementDetached", AnalyticsEventType.PLACEMENT,
            placementFields(placementId, tagId, placementType) + ("durationMilli" to displayDurationMillis),
            placementReport(tagId, placementType))

    /**
     * When tagAttached is null, tagAvailable is left out of data.
     */
    class PlacementDisplayed(placementId: PlacementId, tagId: TagId?, placementType: PlacementType, displayCount: Int, tagAttached: Boolean?) :
        AnalyticsEvent("placementDisplayed", AnalyticsEventType.PLACEMENT,
            placementFields(placementId, tagId, placementType) + mapOf("count" to displayCount, "tagAvailable" to tagAttached),
            placementReport(tagId, placementType), "placementDisplayed")

    class PlacementHidden(placementId: PlacementId, tagId: TagId?, placementType: PlacementType, displayedDurationMillis: Long) :
        AnalyticsEvent("placementHidden", AnalyticsEventType.PLACEMENT,
            placementFields(placementId, tagId, placementType) + ("durationMilli" to displayedDurationMillis),
            placementReport(tagId, placementType), "placementHidden") {
        // Holds the same value as the durationMilli field, for code that reads the event directly.
        val displayedDurationMilli = displayedDurationMillis
    }

    /**
     * Carries neither placement nor tag data.
     */
    class PlacementDisplayedWithoutTag : AnalyticsEvent("placementDisplayedWithoutTag", AnalyticsEventType.PLACEMENT)

    /**
     * Unlike the other placement events, tagId is required here; the event name starts with a
     * capital letter.
     */
    class PlayerFirstAttachedToPlacement(placementId: PlacementId, tagId: TagId, placementType: PlacementType, val placementDisplayedDurationMilli: Long) :
        AnalyticsEvent("PlayerFirstAttachedToPlacement", AnalyticsEventType.PLAYER,
            placementFields(placementId, tagId, placementType) + ("durationMilli" to placementDisplayedDurationMilli),
            placementReport(tagId, placementType), "playerFirstAttached")

    class PlayerAttachedToPlacement(placementId: PlacementId, tagId: TagId, placementType: PlacementType, val placementDisplayedDurationMilli: Long) :
        AnalyticsEvent("playerAttached", AnalyticsEventType.PLAYER,
            placementFields(placementId, tagId, placementType) + ("durationMilli" to placementDisplayedDurationMilli),
            placementReport(tagId, placementType), "playerAttached")

    class PlayerDetachedFromPlacement(placementId: PlacementId, tagId: TagId, placementType: PlacementType, timeAttachedMilli: Long) :
        AnalyticsEvent("playerDetached", AnalyticsEventType.PLAYER,
            placementFields(placementId, tagId, placementType) + ("durationMilli" to timeAttachedMilli),
            placementReport(tagId, placementType), "playerDetached") {
        /**
         * Holds the same value as the durationMilli field.
         */
        val attachedDurationMilli = timeAttachedMilli
    }

    class PlayerCreated(tag: PlayerTag, val tagExistsDurationMilli: Long) :
        AnalyticsEvent("playerCreated", AnalyticsEventType.PLAYER,
            tagFields(tag) + ("durationMilli" to tagExistsDurationMilli), tagReport(tag), "playerCreated")

    /**
     * Both times go into data, but only the actual retention time is also a property.
     */
    class PlayerReleased(tag: PlayerTag, retentionTimeMilli: Long, val actualRetentionTimeMilli: Long) :
        AnalyticsEvent("playerReleased", AnalyticsEventType.PLAYER,
            tagFields(tag) + mapOf("retentionTimeMilli" to retentionTimeMilli, "durationMilli" to actualRetentionTimeMilli),
            tagReport(tag), "playerReleased")

    class PlayerSelectedToPlay(tag: PlayerTag) :
        AnalyticsEvent("playerSelectedToPlay", AnalyticsEventType.PLAYER, tagFields(tag), tagReport(tag))

    class MovedToFloating(tag: PlayerTag) :
        AnalyticsEvent("movedToFloating", AnalyticsEventType.PLAYER, tagFields(tag), tagReport(tag), "movedToFloating")

    class MovedToFullscreen(tag: PlayerTag) :
        AnalyticsEvent("movedToFullscreen", AnalyticsEventType.PLAYER, tagFields(tag), tagReport(tag), "movedToFullscreen")

    /**
     * Records the event type's name, whether the user caused it, and the playing state at that
     * moment; it has no metric.
     */
    class PlayerEvent(event: AdPlayerEvent, tag: PlayerTag, playingState: AdPlayerPlayingState) :
        AnalyticsEvent("playerEvent", AnalyticsEventType.PLAYER,
            tagFields(tag) + mapOf("playerEvent" to event.type.name, "byUser" to event.byUser,
                "isPlaying" to playingState.isPlaying, "isAd" to playingState.isAd), tagReport(tag))

    /**
     * With a null tag, data holds only interaction and there is no report data, yet the event is
     * still counted.
     */
    class UserInteraction(interaction: String, tag: PlayerTag?) :
        AnalyticsEvent("userInteraction", AnalyticsEventType.PLAYER,
            (tag?.let { tagFields(it) } ?: emptyMap()) + ("interaction" to interaction), tag?.let { tagReport(it) }, "userInteraction")
}

/**
 * A null tagId stays in this map, and the base class drops it.
 */
private fun placementFields(placementId: PlacementId, tagId: TagId?, placementType: PlacementType) =
    mapOf("placementId" to placementId.value, "tagId" to tagId?.value, "placementType" to placementType.name)

private fun placementReport(tagId: TagId?, placementType: PlacementType) = TagReportData(null, tagId?.value, placementType)

/**
 * Both values go into the map as they are; if either is null, the base class drops it.
 */
private fun tagFields(tag: PlayerTag) = mapOf("tagId" to tag.id, "publisherId" to tag.publisherId)

private fun tagReport(tag: PlayerTag) = TagReportData(tag.publisherId, tag.id, null)
