package com.syritia.adplayermp.network

import com.syritia.adplayer.NetworkState
import com.syritia.adplayermp.di.DiProvidable
import java.net.HttpURLConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Connectivity of the device, kept up to date once [start] has run.
 */
interface NetworkManager : DiProvidable {
    fun start()

    fun isConnected(): Flow<Boolean>

    fun getNetworkStateFlow(): StateFlow<NetworkState>
}

/**
 * 2xx answers count as success.
 */
fun HttpURLConnection.isSuccess(): Boolean = responseCode in 200..299

/**
 * Drops the connection when the request's coroutine is cancelled.
 */
class NetworkProviderCancelHandler(private val connection: HttpURLConnection) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        connection.disconnect()
    }
}
