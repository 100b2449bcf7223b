/*
 * Turns JSON events pushed over a live connection into calls on a LiveListener. Concrete
 * subclasses open the connection in connect, attach handlers by event name through bind, and
 * report their state through isClosed and close. registerEvents binds four events: the flexi and
 * sequence handlers parse their payload, drop it when smartTV is present and false, and gather
 * shared display options through the private opt helpers. They then wait injectionDelay seconds on
 * liveManagerScope before forwarding. Refresh and chat events are forwarded on the same scope, so
 * liveManagerScope must be assigned before any event arrives.
 */
package com.valnolio.inthegametv.network.live

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valnolio.inthegametv.data.Conditional
import com.valnolio.inthegametv.data.model.SequenceExtendedResponse
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.domain.model.ChatMessage
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.model.SequenceExtended
import com.valnolio.inthegametv.flexi.data.model.FlexiResponse
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.valnolio.inthegametv.data.model.SequenceExtendedResponse.Companion.toDomain

abstract class LiveManager {

    abstract fun connect(accountId: String, channelSlug: String, environment: ITGEnvironment)
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, and every
     * handler in registerEvents launches on it, so a subclass must set it before events can be
     * dispatched.
     */
    lateinit var liveManagerScope: CoroutineScope
    var context: Context? = null
    var listener: LiveListener? = null
    /**
     * registerEvents calls this once per event name and expects onDataReceived to be invoked with
     * each incoming payload for that name.
     */
    abstract fun bind(
        injectionType: String,
        onDataReceived: (JSONObject) -> Unit
    )

    abstract fun close()
    /**
     * Every method is a suspend call made from a coroutine on liveManagerScope. When listener is
     * null, events are still parsed but their results are dropped by the safe calls.
     */
    interface LiveListener {
        suspend fun injectFlexi(flexi: Flexi, options: InteractionOptions, timestamp: Long)
        suspend fun injectSequence(
            sequenceExtended: SequenceExtended,
            options: InteractionOptions,
            timestamp: Long
        )

        suspend fun refreshData()
        suspend fun didReceiveMessage(message: ChatMessage)
    }
    /**
     * This is in seconds; null means no wait, and 5 gives delay(5000) ms. It is read when the
     * launched coroutine starts, so a change made between receiving and launching still applies.
     */
    internal var injectionDelay : Int? = null

    abstract fun isClosed(): Boolean

    /**
     * When the connection is already closed, no handler is bound at all, so events sent later are
     * never handled.
     */
    protected fun registerEvents() {
        Logger.d(javaClass.simpleName, "registerEvents")

        if (isClosed()) {
            Logger.e(javaClass.simpleName, "Ohh, somehow it's closed")
            return
        }
        bind(INJECT_FLEXI_KEY) { jsonObject ->
            Logger.d("ITG", "Injecting flexi")
            // optJSONObject yields null when the key is missing or is not an object, in which case
            // the handler does nothing.
            val flexiJson = jsonObject.optJSONObject(FLEXI_KEY)?.toString()
            flexiJson?.let { json ->
                val flexi = Gson().fromJson(json, FlexiResponse::class.java) ?: return@let
                val flexiResponse = (FlexiResponse.toDomain(flexi)) ?: return@let

                // An absent smartTV key lets the event through; a present key that optBoolean
                // reads as false drops it. That includes non-boolean values such as a number.
                if (jsonObject.has(SMART_TV_KEY)) {
                    val isSmartTV = jsonObject.optBoolean(SMART_TV_KEY)
                    if (!isSmartTV) {
                        return@let
                    }
                }

                val closePostInteraction = jsonObject.optBoolean(CLOSE_POST_INTERACTION_KEY)
                // timeToStay falls back to 30 when missing or non-numeric, while feedbackTime
                // falls back to 0.
                val timeToStay = jsonObject.optInt(TIME_TO_STAY_KEY, 30)
                val feedbackTime = jsonObject.optInt(FEEDBACK_TIME_KEY)

                val conditional = optConditional(jsonObject)

                val overrides = optOverrides(jsonObject)

                val injectionId = jsonObject.optString(INTERACTION_ID_KEY)
                val metadata = InteractionMetadata.buildInjectionMetadata(injectionId)
                val animationOptions =
                    optAnimationOptions(jsonObject)
                val devices = optDevices(jsonObject)
                // The arguments are positional, and the two false values are fixed for every live
                // injection.
                val currentPost = InteractionOptions(
                    timeToStay,
                    false,
                    closePostInteraction,
                    false,
                    feedbackTime,
                    conditional,
                    overrides,
                    animationOptions,
                    devices,
                    metadata
                )
                // Missing or non-numeric values give 0, which is still passed to the listener as
                // the timestamp.
                val startingTime = jsonObject.optLong(STARTING_TIME_KEY)
                // Parsing runs synchronously in the bind callback; only the delay and the delivery
                // happen in the coroutine.
                liveManagerScope.launch {
                    // injectionDelay is given in seconds
                    injectionDelay?.let {
                        delay(1000L * it)
                    }
                    listener?.injectFlexi(flexiResponse, currentPost, startingTime)
                }
            }
        }

        bind(INJECT_SEQUENCE_KEY) { jsonObject ->

            Logger.d("ITG", "Injecting sequence")
            val sequenceJson = jsonObject.optJSONObject(SEQUENCE_KEY)?.toString()
            sequenceJson?.let { json ->
                val sequence = Gson().fromJson(json, SequenceExtendedResponse::class.java)
                    ?: return@let
                if (jsonObject.has(SMART_TV_KEY)) {
                    val isSmartTV = jsonObject.optBoolean(SMART_TV_KEY)
                    if (!isSmartTV) {
                        return@let
                    }
                }
                val closePostInteraction = jsonObject.optBoolean(CLOSE_POST_INTERACTION_KEY)
                val timeToStay = jsonObject.optInt(TIME_TO_STAY_KEY, 30)
                val feedbackTime = jsonObject.optInt(FEEDBACK_TIME_KEY)
                val conditional = optConditional(jsonObject)
                val overrides = optOverrides(jsonObject)
                val injectionId = jsonObject.optString(INTERACTION_ID_KEY)
                val metadata = InteractionMetadata.buildInjectionMetadata(injectionId)
                val animationOptions =
                    optAnimationOptions(jsonObject)
                val devices = optDevices(jsonObject)
                val currentPost = InteractionOptions(
                    timeToStay,
                    false,
                    closePostInteraction,
                    false,
                    feedbackTime,
                    conditional,
                    overrides,
                    animationOptions,
                    devices,
                    metadata
                )
                val startingTime = jsonObject.optLong(STARTING_TIME_KEY)
                liveManagerScope.launch {
                    injectionDelay?.let {
                        delay(1000L * it)
                    }
                    try {
                        listener?.injectSequence(
                            sequence.toDomain(),
                            currentPost,
                            startingTime
                        )

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // The payload is ignored; any event of this name just triggers a refresh.
        bind(INITIATE_REFRESH_KEY) {
            liveManagerScope.launch {
                listener?.refreshData()
            }
        }

        bind(CHAT_MESSAGE_KEY) { jsonObject ->
            Logger.d("ITG", "Received chat message")
            // A missing or empty text drops the message, and an empty username becomes "Guest".
            // The avatar and id pass through even when empty, and the timestamp is the device's
            // receive time.
            val msg = jsonObject.optString(MESSAGE_KEY).takeIf { it.isNotEmpty() } ?: return@bind
            val username = jsonObject.optString(USERNAME_KEY).takeIf { it.isNotEmpty() } ?: GUEST_KEY
            val avatarUrl = jsonObject.optString(AVATAR_KEY)
            val externalId = jsonObject.optString(ID_KEY)
            val ts = System.currentTimeMillis()
            val newMsg = ChatMessage(externalId, msg, username, avatarUrl, ts)
            liveManagerScope.launch {
                listener?.didReceiveMessage(newMsg)
            }
        }

    }

    /**
     * When the key is absent, null is passed to Gson, which returns null. There is no catch here,
     * so a malformed value throws out of the bind callback before any launch.
     */
    private fun optConditional(jsonObject: JSONObject): Conditional? {
        return Gson().fromJson(
            if (jsonObject.has(CONDITIONAL_KEY)) jsonObject.opt(CONDITIONAL_KEY)?.toString() else null,
            Conditional::class.java
        )
    }

    /**
     * Overrides are kept as raw JSON text from toString and are not parsed here.
     */
    private fun optOverrides(jsonObject: JSONObject): String? {
        return if (jsonObject.has(OVERRIDES_KEY)) try {
            jsonObject.opt(OVERRIDES_KEY)
                ?.toString()
        } catch (_: Exception) {
            null
        } else null
    }

    /**
     * Devices are expected as a JSON array of strings; the TypeToken keeps the List element type
     * that erasure would lose. Any parse or conversion failure yields null, the same as an absent
     * key.
     */
    private fun optDevices(jsonObject: JSONObject): List<Device>? {
        return if (jsonObject.has(DEVICES_KEY)) try {
            val listType =
                object : TypeToken<List<String>?>() {
                }.type
            Device.toDevices(
                Gson().fromJson<List<String>>(
                    jsonObject.opt(
                        DEVICES_KEY
                    )?.toString(), listType
                ))
        } catch (_: Exception) {
            null
        } else null
    }

    /**
     * Each unrecognised animation name falls back to its own default, and each missing time falls
     * back to 150. If anything throws, the whole result is replaced by
     * AnimationOptions.getDefault().
     */
    private fun optAnimationOptions(jsonObject: JSONObject): AnimationOptions {
        return try {
            val animationInValue =
                AnimationIn.asAnimationIn(jsonObject.optString(ANIMATION_IN_KEY))
                    ?: AnimationIn.getDefaultAnimation()
            val animationOutValue =
                AnimationOut.asAnimationOut(jsonObject.optString(ANIMATION_OUT_KEY))
                    ?: AnimationOut.getDefaultAnimation()
            AnimationOptions(
                animationIn = animationInValue,
                animationInTime = jsonObject.optLong(ANIMATION_IN_TIME_KEY, 150),
                animationOut = animationOutValue,
                animationOutTime = jsonObject.optLong(ANIMATION_OUT_TIME_KEY, 150)
            )
        } catch (e: Exception) {
            AnimationOptions.getDefault()
        }
    }

    /**
     * The first four values are event names passed to bind; the rest are payload field names. The
     * exception is GUEST_KEY, which is the display fallback for a missing username.
     */
    companion object {

        const val INJECT_FLEXI_KEY = "injectFlexi"
        const val INJECT_SEQUENCE_KEY = "injectSequence"
        const val INITIATE_REFRESH_KEY = "initiateRefresh"
        const val CHAT_MESSAGE_KEY = "chatMessage"
        const val MESSAGE_KEY = "text"
        const val USERNAME_KEY = "username"
        const val AVATAR_KEY = "avatar"
        const val GUEST_KEY = "Guest"
        const val ID_KEY = "id"
        const val FLEXI_KEY = "flexi"
        const val SEQUENCE_KEY = "sequence"
        const val CONDITIONAL_KEY = "conditional"
        const val OVERRIDES_KEY = "overrides"
        const val STARTING_TIME_KEY = "startingTime"
        const val INTERACTION_ID_KEY = "injectionId"
        const val DEVICES_KEY = "devices"
        const val ANIMATION_IN_KEY = "animationIn"
        const val ANIMATION_IN_TIME_KEY = "animationInTime"
        const val ANIMATION_OUT_KEY = "animationOut"
        const val ANIMATION_OUT_TIME_KEY = "animationOutTime"
        const val SMART_TV_KEY = "smartTV"
        const val FEEDBACK_TIME_KEY = "feedbackTime"
        const val CLOSE_POST_INTERACTION_KEY = "closePostInteraction"
        const val TIME_TO_STAY_KEY = "timeToStay"
    }
}
