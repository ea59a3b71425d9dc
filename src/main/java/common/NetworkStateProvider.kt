/*
 * Publishes the device's connectivity as an observable boolean. The current state is posted once
 * at construction, then the default-network callback posts true when a network becomes available
 * and false when it is lost. Observers reach the value through connectivityState.
 */
package common

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import observable.AsyncValue
import observable.MutableState

/**
 * Whether the device is online, now and as it changes.
 */
class NetworkStateProvider(context: Context) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    private val state = MutableState<Boolean>()

    init {
        state.post(isConnected())
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = state.post(true)

            override fun onLost(network: Network) = state.post(false)
        })
    }

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    fun connectivityState(): AsyncValue<Boolean> = state
}
