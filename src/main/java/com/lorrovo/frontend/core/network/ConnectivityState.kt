/*
 * The two values ConnectivityMonitor.current() derives from the active network.
 */
package com.lorrovo.frontend.core.network

enum class ConnectivityState { ONLINE, OFFLINE }
