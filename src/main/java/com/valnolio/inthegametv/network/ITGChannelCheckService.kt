/*
 * Fetches a channel list as JSON from a fixed settings host, with the file path built from an
 * account id and an environment suffix. An inline interceptor appends a random query string to
 * every request, so repeated fetches use differing URLs. Retrofit parses the body with a default
 * Gson converter.
 */
package com.valnolio.inthegametv.network

import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.data.Channel
import com.valnolio.inthegametv.di.LibraryModule
import java.util.Date
import kotlin.random.Random
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface ITGChannelCheckService {

    /**
     * Both values fill one segment, e.g. accountId "a1" and env "stage" give
     * channels/a1__stage.json; neither is marked encoded, so Retrofit URL-encodes both.
     */
    @GET("channels/{accountId}__{env}.json")
    fun channelCheck(
        @Path(value = "accountId") accountId: String?,
        @Path(value = "env", encoded = false) suffix: String?
    ): Call<List<Channel>>

    companion object {
        fun create(): ITGChannelCheckService {

            val clientBuilder = OkHttpClient().newBuilder()
                .addInterceptor(UserAgentInterceptor())
                // appends a random number as query string to the request URL
                .addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        // The generator is seeded with the current time in milliseconds and draws
                        // from 1 to 9999, because the upper bound of nextInt is exclusive.
                        val rand = Random(Date().time)
                        val randomNumber = rand.nextInt(1,10000)
                        val originalRequest = chain.request()
                        val url = originalRequest.url
                        // The number becomes the whole query, e.g. ".../a1__stage.json?4821".
                        val newUrl = url.toUrl().toString() + "?" + randomNumber
                        val newRequest = originalRequest.newBuilder()
                            .url(newUrl)
                            .build()
                        return chain.proceed(newRequest)
                    }
                })

            // Profiling is decided once, from LibraryModule.enableLogs at the moment create runs.
            if(LibraryModule.enableLogs) {
                clientBuilder.addInterceptor(OkHttpProfilerInterceptor())
            }

            val client = clientBuilder.build()

            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://settings.vendor.example/".onFixedHost())
                .client(client)
                .build()

            return retrofit.create(ITGChannelCheckService::class.java)
        }
    }
}
