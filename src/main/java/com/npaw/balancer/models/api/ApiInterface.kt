/*
 * Retrofit decision endpoint: a GET with the manifest URL as resource plus extra query params,
 * suspending until the Settings arrive.
 */
package com.npaw.balancer.models.api

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The balancer's decision API.
 */
interface ApiInterface {
    @GET("decision")
    suspend fun fetchSettingsFromApi(
        @Query("resource") manifestUrl: String,
        @QueryMap params: Map<String, String>
    ): Settings
}
