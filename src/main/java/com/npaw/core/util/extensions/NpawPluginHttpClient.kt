/*
 * Passes the companion's httpClient to the builder lambda and returns the client that the lambda
 * produces.
 */
package com.npaw.core.util.extensions

import com.npaw.NpawPlugin
import okhttp3.OkHttpClient

fun NpawPlugin.Companion.withHttpClient(builder: OkHttpClient.() -> OkHttpClient): OkHttpClient =
    builder(httpClient)
