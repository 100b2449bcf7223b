/*
 * Sends user-related requests to NetworkManager.authorizedService and turns each Retrofit callback
 * into a suspend result. Every method builds a request or passes its arguments on, enqueues the
 * Call, and suspends in suspendCoroutine until Retrofit calls onFailure or onResponse. A 2xx
 * response resumes with its body. A transport failure rethrows its Throwable, a non-2xx status
 * throws an Exception whose message is the status code, and a null body throws
 * NullPointerException. The one exception to the null-body rule is update, which resumes with
 * Unit. The class keeps no state of its own.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.AvatarCategoryResponse
import com.valnolio.inthegametv.data.AvatarResponse
import com.valnolio.inthegametv.data.CheersResponse
import com.valnolio.inthegametv.data.CreateUserRequest
import com.valnolio.inthegametv.data.UpdateUserRequest
import com.valnolio.inthegametv.data.UserDetailsRemote
import com.valnolio.inthegametv.data.VisibleActivitiesRemote
import com.valnolio.inthegametv.data.model.GeoResponse
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.domain.model.UserRole
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Has no fields. NetworkManager.authorizedService is read afresh at the start of each call, so
 * whatever service it holds at that moment is the one used.
 */
class UserRemoteSourceImpl : UserRemoteSource {

    /**
     * Builds CreateUserRequest by position. The role is sent as its key, and language is
     * uppercased, so "en" becomes "EN". foreignId goes last, after language, so this order differs
     * from the parameter list. Because most arguments are Strings, reordering them would still
     * compile but would send values in the wrong fields.
     */
    override suspend fun register(
        accountId: String,
        userInitialName: String,
        email: String,
        thumbnail: String,
        foreignId: String,
        userRole: UserRole,
        language: String
    ): UserDetailsRemote =
        suspendCoroutine { cont ->
            NetworkManager.authorizedService.putNewUser(
                CreateUserRequest(
                    accountId,
                    userInitialName,
                    email,
                    thumbnail,
                    userRole.key,
                    language.uppercase(),
                    foreignId
                )
            ).enqueue(object : Callback<UserDetailsRemote> {
                // Retrofit calls this for errors such as a lost connection or a body that fails to
                // convert. The suspended caller then sees this same Throwable thrown.
                override fun onFailure(call: Call<UserDetailsRemote>, t: Throwable) {
                    cont.resumeWithException(t)
                }

                override fun onResponse(
                    call: Call<UserDetailsRemote>,
                    response: Response<UserDetailsRemote>
                ) {
                    // Any status outside 200..299 is a failure. For example, a 401 reaches the
                    // caller as an Exception with the message "401", and no error body is read.
                    when (response.isSuccessful) {
                        true -> {
                            response.body()?.let {
                                cont.resume(it)
                            } ?: run {
                                // A 2xx reply with no body, such as 204, ends up here. This method
                                // treats it as an error rather than a result.
                                cont.resumeWithException(NullPointerException("Response body is null!"))
                            }
                        }
                        false -> cont.resumeWithException(Exception(response.code().toString()))
                    }
                }
            })
        }

    /**
     * Sends the profile fields as given, with visibleActivitiesRemote passed whole and the role
     * sent as its key. Failures are reported the same way as in register, but the only success
     * result is Unit.
     */
    override suspend fun update(
        name: String,
        email: String,
        thumbnail: String,
        visibleActivitiesRemote: VisibleActivitiesRemote,
        foreignId: String,
        userRole: UserRole
    ): Unit =
        suspendCoroutine { cont ->
            NetworkManager.authorizedService.updateUser(
                UpdateUserRequest(
                    name,
                    email,
                    thumbnail,
                    visibleActivitiesRemote,
                    foreignId,
                    userRole.key
                )
            ).enqueue(object : Callback<Unit> {
                override fun onFailure(call: Call<Unit>, t: Throwable) {
                    cont.resumeWithException(t)
                }

                override fun onResponse(
                    call: Call<Unit>,
                    response: Response<Unit>
                ) {
                    when (response.isSuccessful) {
                        true -> {
                            // A success with no body, such as 204, still resumes with Unit.
                            response.body()?.let {
                                cont.resume(it)
                            } ?: run {
                                cont.resume(Unit)
                            }
                        }
                        false -> cont.resumeWithException(Exception(response.code().toString()))
                    }
                }
            })
        }

    /**
     * lastTs goes to the service unchanged. Success, status and null-body outcomes match register.
     */
    override suspend fun getUser(lastTs: Long): UserDetailsRemote =
        suspendCoroutine { cont ->
            NetworkManager.authorizedService.getUser(lastTs)
                .enqueue(object : Callback<UserDetailsRemote> {
                    override fun onFailure(call: Call<UserDetailsRemote>, t: Throwable) {
                        cont.resumeWithException(t)
                    }

                    override fun onResponse(
                        call: Call<UserDetailsRemote>,
                        response: Response<UserDetailsRemote>
                    ) {
                        when (response.isSuccessful) {
                            true -> {
                                response.body()?.let {
                                    cont.resume(it)
                                } ?: run {
                                    cont.resumeWithException(NullPointerException("Response body is null!"))
                                }
                            }
                            false -> cont.resumeWithException(Exception(response.code().toString()))
                        }
                    }
                })
        }

    /**
     * channelSlug is passed unchanged. The reply arrives as a CheersResponse wrapper rather than
     * as the list this method returns.
     */
    override suspend fun getAvatarCheers(channelSlug: String): List<AvatarCategoryResponse> =
        suspendCoroutine { cont ->
            NetworkManager.authorizedService.getAvatarCheers(channelSlug)
                .enqueue(object : Callback<CheersResponse> {
                    override fun onFailure(call: Call<CheersResponse>, t: Throwable) {
                        cont.resumeWithException(t)
                    }

                    override fun onResponse(
                        call: Call<CheersResponse>,
                        response: Response<CheersResponse>
                    ) {
                        when (response.isSuccessful) {
                            true -> {
                                response.body()?.let {
                                    // Only the categories list reaches the caller, and anything
                                    // else in CheersResponse is dropped here.
                                    cont.resume(it.categories)
                                } ?: run {
                                    cont.resumeWithException(NullPointerException("Response body is null!"))
                                }
                            }
                            false -> cont.resumeWithException(Exception(response.code().toString()))
                        }
                    }
                })
        }

    /**
     * Takes no arguments. An empty list in the body is returned as a normal result, unlike a null
     * body, which throws.
     */
    override suspend fun getAvatars(): List<AvatarResponse> =
        suspendCoroutine { cont ->
            NetworkManager.authorizedService.getAvatars()
                .enqueue(object : Callback<List<AvatarResponse>> {
                    override fun onFailure(call: Call<List<AvatarResponse>>, t: Throwable) {
                        cont.resumeWithException(t)
                    }

                    override fun onResponse(
                        call: Call<List<AvatarResponse>>,
                        response: Response<List<AvatarResponse>>
                    ) {
                        when (response.isSuccessful) {
                            true -> {
                                response.body()?.let {
                                    cont.resume(it)
                                } ?: run {
                                    cont.resumeWithException(NullPointerException("Response body is null!"))
                                }
                            }
                            false -> cont.resumeWithException(Exception(response.code().toString()))
                        }
                    }
                })
        }

    /**
     * Takes no arguments and returns the parsed GeoResponse body as is.
     */
    override suspend fun getGeo(): GeoResponse =
        suspendCoroutine { cont ->
            NetworkManager.authorizedService.getGeo()
                .enqueue(object : Callback<GeoResponse> {
                    override fun onFailure(call: Call<GeoResponse>, t: Throwable) {
                        cont.resumeWithException(t)
                    }

                    override fun onResponse(
                        call: Call<GeoResponse>,
                        response: Response<GeoResponse>
                    ) {
                        when (response.isSuccessful) {
                            true -> {
                                response.body()?.let {
                                    cont.resume(it)
                                } ?: run {
                                    cont.resumeWithException(NullPointerException("Response body is null!"))
                                }
                            }
                            false -> cont.resumeWithException(Exception(response.code().toString()))
                        }
                    }
                })
        }
}
