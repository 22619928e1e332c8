/*
 * Reports whether the device has a usable connection by inspecting the capabilities of the active
 * network. It returns false for a null context, a failed ACCESS_NETWORK_STATE check, a missing
 * active network or capabilities, or any exception.
 */
package cloud.garrinia.analytics.other

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtil {
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        if (!DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false
        }
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            isNetworkActive(connectivityManager)
        } catch (ignored: Exception) {
            // Exceptions, including a failed cast of the system service, count as no network.
            false
        }
    }

    private fun isNetworkActive(connectivityManager: ConnectivityManager?): Boolean {
        if (connectivityManager == null) return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return hasUsableTransport(capabilities)
    }

    fun hasUsableTransport(capabilities: NetworkCapabilities?): Boolean {
        if (capabilities == null) return false
        // Any one listed transport makes the network count, even without validation, and a
        // validated network counts whatever its transport.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            || capabilities.hasTransport(7)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
