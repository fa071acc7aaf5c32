package io.adn.sdk.internal.data.service

import android.content.Context
import android.net.ConnectivityManager

/**
 * Reports the kind of network the device is connected to.
 */
internal class NetworkStatusService(private val context: Context) {

    /**
     * "wifi", "cellular", "ethernet" or "other" for the active network, "none" without one.
     */
    @Suppress("DEPRECATION")
    fun currentConnectionType(): String {
        // activeNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A network that exists but is not connected reports "none".
        val network = connectivityManager.activeNetworkInfo?.takeIf { it.isConnected } ?: return "none"
        return when (network.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "cellular"
            ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            else -> "other"
        }
    }
}
