/*
 * Describes the server endpoints of one backend environment and offers a fixed set of named
 * presets. get maps an environment name to a preset, and the instance methods turn resource paths
 * into full URLs, either as one string or as a BiUrl that pairs a .webp variant with the original.
 * The Pusher fields sit outside the primary constructor, so they take no part in equals, hashCode,
 * copy or toString. Only the secondary constructor sets them; copy resets them to empty.
 */
package com.valnolio.inthegametv.network

import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.UrlUtils

data class ITGEnvironment(
    val apiBaseURL: String,
    val resourceBaseURL: String,
    val envName: String,
    val storketURL: String,
    val storketPingURL: String,
    val mcURL: String? = null
) {

    /**
     * Empty unless the secondary constructor is used; internal, so only this module can read or
     * change it.
     */
    internal var pusherKey: String = ""
    internal var pusherCluster: String = ""

    /**
     * Hands the URL fields to the primary constructor, then stores the Pusher values, so two
     * environments with equal URLs but different keys still compare equal.
     */
    constructor(
        apiBaseURL: String,
        resourceBaseURL: String,
        envName: String,
        pusherKey: String,
        pusherCluster: String,
        storketURL: String,
        storketPingURL: String,
        mcURL: String? = null
    ): this(
        apiBaseURL = apiBaseURL,
        resourceBaseURL = resourceBaseURL,
        envName = envName,
        storketURL = storketURL,
        storketPingURL = storketPingURL,
        mcURL = mcURL
    ) {
        this.pusherKey = pusherKey
        this.pusherCluster = pusherCluster
    }

    companion object {
        /**
         * Only dev and v2_3 set mcURL; the other presets leave it null.
         */
        val stage = ITGEnvironment(
            apiBaseURL = "https://openapi.vendor.example/stage/api/v2",
            resourceBaseURL = "https://assets.vendor.example",
            envName = "stage",
            storketURL =  "https://storket.vendor.example/stage/api/init",
            storketPingURL =  "https://storket.vendor.example/stage/api/ping",
            pusherCluster = "us2",
            pusherKey = "YOUR_PUSHER_KEY"
        )

        val test = ITGEnvironment(
            apiBaseURL = "https://openapi.vendor.example/test/api/v2",
            resourceBaseURL = "https://assets.vendor.example",
            envName = "test",
            storketURL =  "https://storket.vendor.example/test/api/init",
            storketPingURL =  "https://storket.vendor.example/test/api/ping",
            pusherCluster = "us2",
            pusherKey = "YOUR_PUSHER_KEY"
        )

        val dev = ITGEnvironment(
            apiBaseURL= "https://openapi.internal.vendor.example/dev/api/v2",
            resourceBaseURL= "https://assets.vendor.example",
            envName = "dev",
            storketURL= "https://storket.internal.vendor.example/dev/api/init",
            storketPingURL ="https://storket.internal.vendor.example/dev/api/ping",
            pusherCluster= "us2",
            pusherKey= "YOUR_PUSHER_KEY",
            mcURL = "https://stream-dev.internal.vendor.example/"
        )

        val v2_0 = ITGEnvironment(
            apiBaseURL= "https://openapi.vendor.example/v2-0/api/v2",
            resourceBaseURL= "https://assets.vendor.example",
            envName = "v2-0",
            storketURL= "https://storket.vendor.example/v2-0/api/init",
            storketPingURL ="https://storket.vendor.example/v2-0/api/ping",
            pusherCluster= "us2",
            pusherKey= "YOUR_PUSHER_KEY"
        )

        val v2_1 = ITGEnvironment(
            apiBaseURL= "https://openapi.vendor.example/v2-1/api/v2",
            resourceBaseURL= "https://assets.vendor.example",
            envName = "v2-1",
            storketURL= "https://storket.vendor.example/v2-1/api/init",
            storketPingURL ="https://storket.vendor.example/v2-1/api/ping",
            pusherCluster= "us2",
            pusherKey= "YOUR_PUSHER_KEY"
        )

        val v2_2 = ITGEnvironment(
            apiBaseURL= "https://openapi.vendor.example/v2-2/api/v2",
            resourceBaseURL= "https://assets.vendor.example",
            envName = "v2-2",
            storketURL= "https://storket.vendor.example/v2-2/api/init",
            storketPingURL ="https://storket.vendor.example/v2-2/api/ping",
            pusherCluster= "us2",
            pusherKey= "YOUR_PUSHER_KEY"
        )

        val v2_3 = ITGEnvironment(
            apiBaseURL= "https://openapi.vendor.example/v2-3/api/v2",
            resourceBaseURL= "https://assets.vendor.example",
            envName = "v2-3",
            storketURL= "https://storket.vendor.example/v2-3/api/init",
            storketPingURL ="https://storket.vendor.example/v2-3/api/ping",
            pusherCluster= "us2",
            pusherKey= "YOUR_PUSHER_KEY",
            mcURL = "https://stream.vendor.example/"
        )

        fun get(environment: String): ITGEnvironment {
            // Matching is exact and case-sensitive; any unlisted string, including an empty one,
            // falls back to dev, e.g. "Stage" returns dev.
            val env = when (environment) {
                test.envName -> test
                stage.envName -> stage
                v2_0.envName -> v2_0
                v2_1.envName -> v2_1
                v2_2.envName -> v2_2
                v2_3.envName -> v2_3
                else -> dev
            }

            Logger.d("ITGEnvironment", "get $environment $env")
            return env
        }
    }

    fun prepareResourceUrl(resourceUrl: String): String {

        return when {
            resourceUrl.isEmpty() -> ""
            !UrlUtils.isAbsoluteURL(resourceUrl) -> resourceBaseURL.removeSuffix("/") + resourceUrl
            else -> resourceUrl
        }
    }

    /**
     * Absolute URLs get a webp variant only when they contain the media host; relative paths are
     * resolved against resourceBaseURL and are always allowed one. An empty input returns the
     * shared EMPTY instance.
     */
    fun prepareResourceBiUrl(resourceUrl: String): BiUrl {

        return when {
            resourceUrl.isEmpty() -> BiUrl.EMPTY
            UrlUtils.isAbsoluteURL(resourceUrl) -> {
                prepareBiUrl(resourceUrl, resourceUrl.contains("media.vendor.example"))
            }
            else -> {
                prepareBiUrl(resourceBaseURL.removeSuffix("/") + resourceUrl, true)
            }
        }
    }

    private fun prepareBiUrl(originalUrl: String, isWebAllowed: Boolean): BiUrl {
        return if (
            isWebAllowed &&
            !originalUrl.endsWith(".webp", true) &&
            !originalUrl.endsWith(".gif", true)
        ) {
            //keep both the webp variant and the original url
            BiUrl(originalUrl + ".webp", originalUrl)
        } else {
            BiUrl(null, originalUrl)
        }
    }

    /**
     * Holds an optional .webp URL alongside the URL it was derived from.
     */
    data class BiUrl(
        val webpUrl: String?,
        val originalUrl: String
    ) {
        fun isNotEmpty(): Boolean {
            // False only when webpUrl is null or empty and originalUrl is empty, as in EMPTY.
            return !this.webpUrl.isNullOrEmpty() || originalUrl.isNotEmpty()
        }

        companion object {
            val EMPTY = BiUrl(null, "")
        }
    }
}
