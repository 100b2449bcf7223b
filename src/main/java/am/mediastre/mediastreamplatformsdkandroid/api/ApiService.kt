/*
 * Declares the HTTP endpoints the SDK calls and builds a client for them. Every method takes its
 * full address through @Url, so the base URL only resolves relative addresses. Invoking the
 * companion combines three parts: Gson with a custom ConfigMain deserializer, OkHttp with long
 * timeouts and an optional host rewrite, and Retrofit. Results come back as Response, so callers
 * check isSuccessful for HTTP errors, while network failures are thrown from the suspend call.
 */
package am.mediastre.mediastreamplatformsdkandroid.api

import am.mediastre.mediastreamplatformsdkandroid.model.auto.AutoAppConfigResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.AutoAppUrlResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.AutoMainData
import am.mediastre.mediastreamplatformsdkandroid.model.auto.AutoTabDetailsResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.GetEpisodesResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.GetShowResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.PodCastTabDetailsResponse
import am.mediastre.mediastreamplatformsdkandroid.model.config.AndroidAutoData
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import am.mediastre.mediastreamplatformsdkandroid.model.config.DaiConfigModel
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.RelatedReelsResponse

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {
    @POST
    suspend fun getDaiConfig(@Url url: String): Response<DaiConfigModel>

    /**
     * The raw ResponseBody holds its connection until it is read or closed.
     */
    @POST
    suspend fun setEvent(@Url url: String, @Body requestBody: RequestBody): Response<ResponseBody>

    /**
     * Each map entry is sent as a request header on this call only.
     */
    @GET
    suspend fun getMediaInfo(
        @Url url: String,
        @HeaderMap headers: Map<String, String>
    ): Response<ConfigMain>

    @GET
    suspend fun getAutoConfig(@Url url: String): Response<AutoAppConfigResponse>
    @GET
    suspend fun getAutoTabs(@Url url: String): Response<AutoMainData>
    @GET
    suspend fun getAutoItems(@Url url: String): Response<AndroidAutoData>

    /**
     * The caller builds the body and its content type, and passes the x-client-id value on every
     * call.
     */
    @POST
    suspend fun getAutoDataEpisodes(
        @Url url: String,
        @Body  requestBody: RequestBody,
        @Header("x-client-id") xClientId: String
    ): Response<GetEpisodesResponse>

    @GET
    suspend fun getAppUrl(@Url url: String): Response<AutoAppUrlResponse>

    @POST
    suspend fun getAutoDataLive(
        @Url url: String,
        @Body requestBody: RequestBody,
        @Header("x-client-id") clientId: String
    ): Response<AutoTabDetailsResponse>


    @POST
    suspend fun getAutoDataPodcast(
        @Url url: String,
        @Body requestBody: RequestBody,
        @Header("x-client-id") clientId: String
    ): Response<PodCastTabDetailsResponse>
    @POST
    suspend fun getAutoDataPodcastShow(
        @Url url: String,
        @Body requestBody: RequestBody,
        @Header("x-client-id") clientId: String
    ): Response<GetShowResponse>
    /**
     * Returns the body as raw bytes, so callers parse the text themselves.
     */
    @GET
    suspend fun retrieveCurrentSong(
        @Url url: String,
    ): Response<ResponseBody>

    @GET
    suspend fun getRelatedReels(
        @Url url: String,
    ): Response<RelatedReelsResponse>
    @GET
    suspend fun getMetaData(
        @Url url: String,
    ): Response<ResponseBody>

    companion object {

        // Each call builds a new OkHttpClient and Retrofit, so separate instances share no
        // connection pool. Callers write ApiService(url).
        operator fun invoke(baseUrl: String): ApiService {

            val interceptor = HttpLoggingInterceptor().apply {
                // BASIC logs only request lines and response codes, with no headers or bodies.
                level = HttpLoggingInterceptor.Level.BASIC
            }
            // The deserializer applies only to ConfigMain. Lenient mode lets Gson accept JSON that
            // strict parsing would reject.
            val gson = GsonBuilder()
                .registerTypeAdapter(ConfigMain::class.java, ConfigMain.SrcDeserializer())
                .setLenient()
                .create()
            // Only connect and read get 100 seconds; write keeps OkHttp's default.
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .apply {
                    // Setting for runs on this machine: with the system property
                    // "mediastream.server" (e.g. http://127.0.0.1:8080) every request goes to that
                    // server, keeping its path and query; the hosts in the code stay as they are.
                    System.getProperty("mediastream.server")?.toHttpUrlOrNull()?.let { server ->
                        addInterceptor { chain ->
                            val request = chain.request()
                            // The builder changes only scheme, host and port. request.newBuilder
                            // keeps method, headers and body.
                            val url = request.url.newBuilder()
                                .scheme(server.scheme).host(server.host).port(server.port).build()
                            chain.proceed(request.newBuilder().url(url).build())
                        }
                    }
                }
                .addInterceptor(interceptor)
                .build()

            // Retrofit rejects a base URL whose path does not end in a slash.
            return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .build()
                .create(ApiService::class.java)
        }
    }
}
