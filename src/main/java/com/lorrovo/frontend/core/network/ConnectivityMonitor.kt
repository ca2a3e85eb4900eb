/*
 * Tells whether the active network offers internet, either once through current() or as a flow
 * that recomputes it on each default-network callback.
 */
package com.lorrovo.frontend.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** The device's connectivity as Android's ConnectivityManager reports it. */
class ConnectivityMonitor(context: Context) {
    /**
     * Application context avoids holding an activity; a null manager makes current() report
     * OFFLINE.
     */
    private val manager = context.applicationContext.getSystemService(ConnectivityManager::class.java)

    fun current(): ConnectivityState {
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
        // Only the active network's INTERNET capability counts; no active network or no
        // capabilities gives OFFLINE.
        return if (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
            ConnectivityState.ONLINE
        } else {
            ConnectivityState.OFFLINE
        }
    }

    /** Emits the current state, then every change. */
    fun observe(): Flow<ConnectivityState> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Callbacks ignore their arguments and reread current(); distinctUntilChanged drops
            // repeated equal states.
            override fun onAvailable(network: Network) { trySend(current()) }
            override fun onLost(network: Network) { trySend(current()) }
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) { trySend(current()) }
        }
        // Sent before registering, so a collector gets a value even when no network callback
        // fires, such as while offline.
        trySend(current())
        manager?.registerDefaultNetworkCallback(callback)
        awaitClose { manager?.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
