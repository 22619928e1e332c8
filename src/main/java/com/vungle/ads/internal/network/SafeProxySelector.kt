package com.vungle.ads.internal.network

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

public class SafeProxySelector : ProxySelector() {

    /**
     * Attempts to select a proxy using the platform default,
     * but returns NO_PROXY instead if the default ProxySelector
     * fails (e.g. due to an exception).
     */
    public override fun select(uri: URI?): List<Proxy> {
        return try {
            // The default is looked up on every call, so a later setDefault is picked up.
            ProxySelector.getDefault().select(uri)
        } catch (_: Exception) {
            // A direct connection lets the request proceed; Errors are not caught here.
            listOf(Proxy.NO_PROXY)
        }
    }

    /**
     * Forwards the connectFailed callback to the platform default.
     * Prevents exceptions from propagating if the default fails.
     */
    public override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
        try {
            ProxySelector.getDefault().connectFailed(uri, sa, ioe)
        } catch (_: Exception) {
        }
    }
}
