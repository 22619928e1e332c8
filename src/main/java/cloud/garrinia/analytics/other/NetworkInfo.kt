/*
 * Reports the active network's transport as a short label (WIFI, MOBILE, ETHERNET, UNKNOWN or
 * NONE) and forwards changes of the system default network to a listener. Both paths turn
 * NetworkCapabilities into a NetworkType with typeOf. getNetworkType maps that type to a label
 * with describe, while the listener receives the raw type. A failed read gives "UNKNOWN", and
 * having no active network gives "NONE".
 */
package cloud.garrinia.analytics.other

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * The current network type, and a listener told when it changes.
 */
object NetworkInfo {
    enum class NetworkType {
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_ETHERNET,
        NETWORK_UNKNOWN,
        NETWORK_NO,
    }

    interface NetworkListener {
        fun onNetworkLost()

        fun onNetworkChanged(networkType: NetworkType)
    }

    fun describe(networkType: NetworkType): String = when (networkType) {
        NetworkType.NETWORK_WIFI -> "WIFI"
        NetworkType.NETWORK_MOBILE -> "MOBILE"
        NetworkType.NETWORK_ETHERNET -> "ETHERNET"
        NetworkType.NETWORK_UNKNOWN -> "UNKNOWN"
        NetworkType.NETWORK_NO -> "NONE"
    }

    /**
     * Order decides ties: a network with both Wi-Fi and cellular transports reports NETWORK_WIFI,
     * and a network with none of the three listed transports reports NETWORK_UNKNOWN.
     */
    private fun typeOf(capabilities: NetworkCapabilities?): NetworkType = when {
        capabilities == null -> NetworkType.NETWORK_NO
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.NETWORK_WIFI
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.NETWORK_MOBILE
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.NETWORK_ETHERNET
        else -> NetworkType.NETWORK_UNKNOWN
    }

    /** The described type of the active network; "UNKNOWN" when it cannot be read. */
    fun getNetworkType(application: Application): String = try {
        val manager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetwork is null, so the capabilities are null too and the
        // label is "NONE".
        describe(typeOf(manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }))
    } catch (e: Exception) {
        describe(NetworkType.NETWORK_UNKNOWN)
    }

    /**
     * The callback follows the system default network, so switching from Wi-Fi to mobile arrives
     * as onCapabilitiesChanged with the new type. The listener can be told the same type more than
     * once, because capabilities also change without a transport change.
     */
    fun registerListener(application: Application, listener: NetworkListener) {
        val manager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                listener.onNetworkChanged(typeOf(capabilities))
            }

            // onLost is reported separately and does not call onNetworkChanged with NETWORK_NO.
            override fun onLost(network: Network) {
                listener.onNetworkLost()
            }
        })
    }
}
