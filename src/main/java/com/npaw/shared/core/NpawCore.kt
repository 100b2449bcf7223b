package com.npaw.shared.core

import com.npaw.shared.core.sessions.Session
import java.util.concurrent.Future

/**
 * Core logic in charge of receiving events from plugins/adapters and send data to our services.
 */
interface NpawCore {
    /**
     * Core configuration params.
     */
    val coreParams: Params

    /**
     * pushData and pushPeriodicDataFromCallback still take their own Session argument. Requests
     * are therefore not bound to this session by their signatures. Implementations expose this
     * session alongside coreParams and the account code.
     */
    val session: Session

    /**
     * Entry point to send data to any of our services.
     * @param eventConsumer The service where the data will be sent.
     * @param service The path where the data will be sent.
     * @param method The http method that will be used (POST, GET, PUT ...).
     * @param params The data we want to send.
     * @param session The session it is attached to.
     * @param onSuccessCallback The callback to be executed on success.
     * @param onFailCallback The callback to be executed on error.
     */
    fun pushData(
        eventConsumer: EventConsumer?,
        service: String?,
        method: HttpMethod?,
        params: Map<*, *>?,
        session: Session,
        onSuccessCallback: (() -> Unit)? = {},
        onFailCallback: (() -> Unit)? = {}
    )

    /**
     * It creates a periodic request to send data to the same destination.
     * @param key The unique name we use to identify each periodic push we send.
     * @param eventConsumer The service where the data will be sent.
     * @param service The route we want to use to send the data.
     * @param intervalMS In case is passed the push will be sent periodically every [intervalMS] milliseconds.
     * In case it is null the push will be sent only once.
     * @param method The http method that will be used (POST, GET, PUT ...).
     * @param requestParams The functions where each time it is called it will return a value we want to send.
     * @param session The session it is attached to.
     * @param onSuccessCallback The callback to be executed on success.
     * @param onFailCallback The callback to be executed on error.
     */
    fun pushPeriodicDataFromCallback(
        key: String?,
        eventConsumer: EventConsumer?,
        service: String?,
        intervalMS: Long?,
        method: HttpMethod?,
        requestParams: RequestParams?,
        session: Session,
        onSuccessCallback: (() -> Unit)? = {},
        onFailCallback: (() -> Unit)? = {},
    )

    /**
     * Cancel a periodic push request.
     * @param key The unique key used to identify a periodic push request.
     */
    fun unregisterPeriodicPush(key: String?)

    /**
     * Close any opened manager.
     */
    fun destroy()

    /**
     * To get the account code.
     */
    val accountCode: String

    /**
     * Core configuration params.
     */
    interface Params {
        /**
         * The device ID.
         */
        val deviceId: String
    }

    /**
     * Function returning the value to send on each periodic push.
     */
    interface RequestParams : () -> Any?

    /**
     * Register a variable from an external call or plugin.
     */
    fun registerCommonVariable(productKey: String?, variableKey: String?, value: Any?)

    /**
     * Get a registered variable
     */
    fun getCommonVariable(productKey: String?, variableKey: String?): Any?

    /**
     * Unregister a variable
     */
    fun unregisterCommonVariable(productKey: String?, variableKey: String?)

    /**
     * Get the status from Core.
     */
    val isEnabled: Boolean

    /**
     * Send all offline events. To know when all offline events finished sending you can
     * access the result of the [Future] returned.
     *
     * @return A Future<Int> which result will define the number of pending events.
     */
    fun sendAllOfflineEvents(): Future<Int>

    /**
     * Send offline events without the option to save offline if fail. To know when all offline events finished sending you can
     * access the result of the [Future] returned.
     *
     * @return A Future<Int> which result will define the number of pending events.
     */
    fun sendNoOfflineEvents(): Future<Int>

    /**
     * This method allows to know if we should use the CDN balancer.
     */
    val cdnBalancerEnabled: Boolean
}
