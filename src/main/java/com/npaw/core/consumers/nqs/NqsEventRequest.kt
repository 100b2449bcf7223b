package com.npaw.core.consumers.nqs

import com.npaw.core.data.DataEvent
import com.npaw.core.data.Event
import com.npaw.core.sessions.NqsSession
import com.npaw.core.sessions.VideoSession
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * A abstract class that defines a common behaviour a request for NQS events (url, query parameters, method)
 * Needs to be extended to define the method with method(requestBuilder: Request.Builder, commonParameters: Map<String, String>)
 * and the queryParameters(commonParameters: Map<String, String>)
 *
 * @property event the event that was part of
 * @property onSuccessCallback the callback that executes when the event is sent successfully
 * @property onFailCallback the callback that executes when the event has failed to be sent
 */
sealed class NqsEventRequest(
    val event: Event,
    val onSuccessCallback: () -> Unit = {},
    val onFailCallback: (error: Throwable) -> Unit = {}
) : NqsRequest {
    // Read once per instance, on the first build. Only "true" (any case) in the
    // "debug.npaw.useHttp" system property switches the URL to plain http; any other value keeps
    // https.
    private val useHttpFallback: Boolean by lazy {
        java.lang.Boolean.parseBoolean(getSystemProperty("debug.npaw.useHttp", "false"))
    }

    // Looks up android.os.SystemProperties by reflection. If the class is absent, the lookup fails
    // or the result is not a String, the exception is swallowed and defaultValue is returned.
    private fun getSystemProperty(key: String, defaultValue: String): String {
        var result = defaultValue
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val method = systemPropertiesClass.getMethod("get", String::class.java, String::class.java)
            // The receiver is null because SystemProperties.get is static.
            val value = method.invoke(null, key, defaultValue)
            result = value as String
        } catch (e: Exception) {
            // Do nothing
        }

        return result
    }

    /**
     * Builds the request for the event preparing the url (applying the params) and delegating the
     * method set to the implementation
     *
     * @param userAgent a device user agent
     * @throws IllegalArgumentException in case of a bad configuration to build the request (e.g.: missing fdhost)
     */
    @Throws(IllegalArgumentException::class, IllegalStateException::class)
    fun buildRequestOrThrow(userAgent: String): Request {
        val fdHost = event.session.config.host
        val token = event.session.value
        val sessionRoot = event.session.root
        val isSessionExpired = event.session.isExpired

        // An expired session or a blank host throws IllegalArgumentException before any URL or
        // header is built.
        require(!isSessionExpired) { "Token expired" }
        require(fdHost.isNotBlank()) { "Missing FastData host" }
        token.isBlank()
        sessionRoot.isBlank()

        val commonParameters = mutableMapOf<String, String>().apply {
            // A DataEvent's own "timemark" wins; otherwise the event's unixTime is sent as a
            // string.
            this["timemark"] = (if (event is DataEvent) event.data["timemark"] else null)
                ?: event.unixTime.toString()
            this["sessionRoot"] = sessionRoot
            this["accountCode"] = event.accountCode
            // The token goes under "code" for video sessions and "sessionId" for NQS sessions. Any
            // other session type sends neither key.
            if (event.session is VideoSession) {
                this["code"] = token
            } else if (event.session is NqsSession) {
                this["sessionId"] = token
            }
        }

        val url = HttpUrl.Builder()
            .apply {
                val queryParameters = queryParameters(commonParameters)
                val scheme = if (useHttpFallback) "http" else "https"

                scheme(scheme)
                host(fdHost)
                // Each "/"-separated part of the event name becomes its own path segment and is
                // encoded separately. For example, "data/start" gives /data/start, not
                // /data%2Fstart.
                event.name.split("/").forEach { addPathSegment(it) }
                queryParameters.forEach {
                    addQueryParameter(it.key, it.value)
                }
            }
            .build()

        val request = Request.Builder()
            .apply {
                header("User-Agent", userAgent)
                header("Host", fdHost)

                // Subclasses set the method and body here. url() is applied afterwards, so any URL
                // a subclass sets on the builder is replaced.
                method(this, commonParameters)
                url(url)
            }
            .build()

        return request
    }

    /**
     * Defines the request method (e.g.: post, get or delete) with the body, already building the
     * Request.Builder
     *
     * @param requestBuilder the request builder
     * @param commonParameters params that are shared through events of the same Plugin,
     * (e.g. appName, devBrand, accountCode)
     */
    @Throws(IllegalStateException::class)
    abstract fun method(requestBuilder: Request.Builder, commonParameters: Map<String, String>)

    /**
     * Defines the query parameters for this request, in the format of a map
     *
     * @param commonParameters params that are shared through events of the same Plugin,
     * (e.g. appName, devBrand, accountCode)
     * @return the query parameters for the URL
     */
    @Throws(IllegalStateException::class)
    abstract fun queryParameters(commonParameters: Map<String, String>): Map<String, String>
}
