/*
 * Declares suspending GET and HEAD calls by URL; the video checker uses the last-modified HEAD
 * variant.
 */
package com.valnolio.inthegametv.flexi.domain

interface INetworkCallExecutor {
    suspend fun executeGet(url: String): String?
    suspend fun executeGetNoResponse(url: String)
    suspend fun executeHead(url: String): Boolean
    suspend fun executeHeadAndGetLastModified(url: String): String?
}
