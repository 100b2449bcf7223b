/*
 * Declares a Retrofit HTTP API for channel, avatar, user, activity and geo endpoints, with a
 * factory that builds the working client. The create function assembles an OkHttp client whose
 * interceptors run in the order they are added: user agent, then the optional auth token, then the
 * optional profiler. Retrofit then binds the interface methods to that client through a Gson
 * converter. Every method returns an unexecuted Call, so the caller chooses whether to run it
 * synchronously or asynchronously.
 */
package com.valnolio.inthegametv.network

import com.google.gson.GsonBuilder
import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.ITGPreferences
import com.valnolio.inthegametv.data.AvatarResponse
import com.valnolio.inthegametv.data.ChannelDetailsRemote
import com.valnolio.inthegametv.data.CheersResponse
import com.valnolio.inthegametv.data.CreateUserRequest
import com.valnolio.inthegametv.data.FlexiViewRequest
import com.valnolio.inthegametv.data.FlexiViewResult
import com.valnolio.inthegametv.data.UpdateUserRequest
import com.valnolio.inthegametv.data.UserDetailsRemote
import com.valnolio.inthegametv.data.model.GeoResponse
import com.valnolio.inthegametv.data.model.SequenceExtendedResponse
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.data.model.FlexiResponse

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ITGService {

    @GET("channel/{channelSlug}")
    fun getChannelDetails(
        @Path("channelSlug") channelSlug: String,
        @Query("accountId") accountId: String,
        @Query("lang") lang: String,
        @Query("extraDataSlug[]") extraDataSlug: List<String>?,
        @Query("clientVars") clientVars: String?
    ): Call<ChannelDetailsRemote>

    @GET("channel/{channelSlug}/cheers")
    fun getAvatarCheers(@Path("channelSlug") channelSlug: String?): Call<CheersResponse>

    @GET("channel/avatars")
    fun getAvatars(): Call<List<AvatarResponse>>

    @GET("user")
    fun getUser(
        @Query(value = "lastTs") lastTs: Long
    ): Call<UserDetailsRemote>

    @PUT("user")
    fun putNewUser(
        @Body request: CreateUserRequest
    ): Call<UserDetailsRemote>

    @PATCH("user")
    fun updateUser(
        @Body request: UpdateUserRequest
    ): Call<Unit>

    /**
     * The activityType query is fixed in the relative URL, so this call and getFlexiActivity
     * differ only in that value and in the response type.
     */
    @GET("activity/{activityId}?activityType=sequence")
    fun getSequenceActivity(@Path("activityId") activityId: String?): Call<SequenceExtendedResponse?>

    @GET("activity/{activityId}?activityType=flexi")
    fun getFlexiActivity(@Path("activityId") activityId: String?): Call<FlexiResponse?>

    @GET
    fun getGeo(@Url url: String = "https://geo.service.example/user/geo".onFixedHost()): Call<GeoResponse>

    @PUT("activity/flexi/{channelSlug}/{activityId}")
    fun submitFlexiViewAction(@Path("channelSlug") channelSlug: String,
                              @Path("activityId") activityId: String,
                              @Body flexiViewRequest: FlexiViewRequest): Call<FlexiViewResult?>

    companion object {
        fun create(baseURL: String,
                   itgPreferences: ITGPreferences? = null,
                   timeout: Long? = null,
                   serializeNulls: Boolean = false): ITGService {
            var okHttpClientBuilder = OkHttpClient()
                .newBuilder()
            okHttpClientBuilder.addInterceptor(UserAgentInterceptor())
            if (itgPreferences != null) {
                // The auth interceptor is added only when preferences are supplied.
                okHttpClientBuilder.addInterceptor(AuthTokenInterceptor(itgPreferences))
            }
            if (timeout != null) {
                // callTimeout bounds the whole call rather than each phase, so 5000 allows five
                // seconds in total. A null value leaves OkHttp's default, which sets no call
                // timeout.
                okHttpClientBuilder.callTimeout(timeout, TimeUnit.MILLISECONDS)
            }
            if (LibraryModule.enableLogs)
                // Added last, the profiler sees the headers set by the interceptors registered
                // before it.
                okHttpClientBuilder.addInterceptor(OkHttpProfilerInterceptor())

            return Retrofit.Builder()
                .addConverterFactory(
                    GsonConverterFactory.create(
                        when (serializeNulls) {
                            // With serializeNulls, null fields in request bodies such as
                            // UpdateUserRequest are written as JSON null instead of being omitted.
                            true -> GsonBuilder().serializeNulls().create()
                            false -> GsonBuilder().create()
                        }
                    )
                )
                .baseUrl(baseURL.let { if (it.endsWith("/")) it else "$it/" })
                .client(okHttpClientBuilder.build())
                .build()
                .create(ITGService::class.java)
        }
    }
}
