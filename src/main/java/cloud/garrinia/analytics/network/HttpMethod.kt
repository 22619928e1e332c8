/*
 * Enumerates four request kinds, each pairing POST or GET with ASYNC or SYNC.
 */
package cloud.garrinia.analytics.network

enum class HttpMethod {
    POST_ASYNC,
    GET_ASYNC,
    POST_SYNC,
    GET_SYNC
}
