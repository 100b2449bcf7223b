/*
 * Tracks whether the device has a network. When started, it seeds a state flow from the
 * connectivity service's active network and then updates it from a default-network callback.
 * Callers read the state as a state flow or as a boolean flow. initNetworkManager registers the
 * implementation as the DI singleton, built with the context provider's context.
 */
package com.syritia.adplayer.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayer.Connected
import com.syritia.adplayer.NetworkLoss
import com.syritia.adplayer.NetworkState
import com.syritia.adplayermp.network.NetworkManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import org.json.JSONObject

/**
 * Turns a response body into a JSON object.
 */
interface JsonObjectSerializer {
    fun serialize(json: String): JSONObject
}

internal class NetworkManagerImpl(private val context: Context) : NetworkManager {
    /**
     * Starts as NetworkLoss, so until start runs, or when there is no connectivity service, every
     * reader sees no connection.
     */
    private val state = MutableStateFlow<NetworkState>(NetworkLoss)

    private val connectivityManager: ConnectivityManager?
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    override fun start() {
        // With no connectivity service, start returns without registering a callback, and the
        // state keeps its value.
        val manager = connectivityManager ?: return
        @Suppress("DEPRECATION")
        state.value = if (manager.activeNetworkInfo?.isConnected == true) Connected else NetworkLoss
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                state.value = Connected
            }

            override fun onLost(network: Network) {
                state.value = NetworkLoss
            }

            // Only a network that has internet capability sets Connected here. Losing that
            // capability does not set NetworkLoss; only onLost does.
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) state.value = Connected
            }
        })
    }

    /**
     * Connected maps to true and any other state maps to false.
     */
    override fun isConnected(): Flow<Boolean> = state.map { it == Connected }

    override fun getNetworkStateFlow(): StateFlow<NetworkState> = state
}

fun initNetworkManager() {
    lock.lock {
        val context = di.get(ContextProvider::class).context
        di.registerSingleton(NetworkManager::class, null) { NetworkManagerImpl(context) }
    }
}
