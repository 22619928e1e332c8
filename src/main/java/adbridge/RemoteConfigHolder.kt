/*
 * Keeps one config source and one event listener for the whole process. Each register call
 * replaces the earlier one, and both stay null until registered, so every reader must handle null.
 */
package adbridge

/**
 * The bridge between the SDK parts: remote config registers itself as the config source, analytics
 * as the listener of ad events and SDK errors. Ad and config code reach both through here.
 */
object RemoteConfigHolder {
    var provider: RemoteConfigSource? = null
        private set

    var eventListener: AdEventListener? = null
        private set

    fun register(source: RemoteConfigSource) {
        provider = source
    }

    fun register(listener: AdEventListener) {
        eventListener = listener
    }

    /**
     * Returns the same value as the eventListener property.
     */
    fun getAdEventListener(): AdEventListener? = eventListener
}
