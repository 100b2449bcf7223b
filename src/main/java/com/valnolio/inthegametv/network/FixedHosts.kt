package com.valnolio.inthegametv.network

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Setting for runs on this machine: with the system property "itg.fixedHosts" (e.g.
 * http://127.0.0.1:8080) a URL on a host that the code names outright (channel settings, geo,
 * remote logs, versions) goes to that server instead, keeping its path and query. Without it the
 * URL stays as it is.
 */
internal fun String.onFixedHost(): String {
    val server = System.getProperty("itg.fixedHosts")?.toHttpUrlOrNull() ?: return this
    return toHttpUrl().newBuilder().scheme(server.scheme).host(server.host).port(server.port).build().toString()
}
