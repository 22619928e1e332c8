/*
 * Repeats GET or POST calls through HttpClient until a 200 or 204 arrives or the attempts run out.
 * GET puts queryParams into the URL, while POST sends them as a URL-encoded body, or sends
 * jsonData as JSON. The retried flag is never reset, so each instance follows one redirect at
 * most. RequestBuilder creates a new instance for each execute.
 */
package network

import android.text.TextUtils
import cloud.garrinia.analytics.network.HttpMethod
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class RetryRequester private constructor() {
    private var retried = false

    /**
     * Query parameters win: when both are given jsonData is ignored, and with neither no body is
     * written.
     */
    private fun buildBody(queryParams: Map<String, String>?, jsonData: String?): String? {
        return when {
            queryParams != null -> encodeParams(queryParams)
            !TextUtils.isEmpty(jsonData) -> jsonData
            else -> null
        }
    }

    private fun encodeParams(params: Map<String, String>?): String? {
        return try {
            // Example: {a="x y"} gives a=x+y; an empty map gives an empty string.
            params?.entries?.joinToString(separator = "&") { entry ->
                "${URLEncoder.encode(entry.key, "UTF-8")}=${URLEncoder.encode(entry.value, "UTF-8")}"
            }
        } catch (e: UnsupportedEncodingException) {
            null
        }
    }

    private fun contentType(params: Map<String, String>?, jsonData: String?): String? {
        if (params != null) {
            return null
        }

        if (!TextUtils.isEmpty(jsonData)) {
            // JSON content type
            return "application/json;charset=utf-8"
        }

        return null
    }

    /**
     * Keys and values go in unencoded. Example: "h/p?x=1" with {a=b} becomes "h/p?x=1&a=b&", and
     * the last & is cut. An empty map has its lone separator cut, so the URL returns unchanged.
     */
    private fun appendQuery(url: String?, params: Map<String, String>?): String {

        if (url != null && params != null) {
            return StringBuilder(url).apply {

                // Append uri first with the right parameter separator
                append(if (url.contains("?")) "&" else "?")

                // Query building
                for ((key, value) in params) {
                    append("$key=$value&")
                }
                setLength(length - 1)
            }.toString()
        }

        return url ?: ""
    }

    /**
     * attempts is the total number of tries: 3 gives tries with 3, 2 and 1 left, then null. A
     * redirect goes to response.location with the same count, and later retries go there too.
     */
    fun get(uri: String, queryParams: Map<String, String>?, headers: HashMap<String, String>?, attempts: Int): HttpResponse? {
        val retryReattempts = attempts - 1
        val response = HttpClient().get(appendQuery(uri, queryParams), headers)

        return when {
            response.statusCode == 200 || response.statusCode == 204 -> response
            !retried && NetworkUtils.isRedirect(response.statusCode) -> {
                retried = true
                get(response.location, queryParams, headers, attempts)
            }
            retryReattempts > 0 -> get(uri, queryParams, headers, retryReattempts)
            else -> null
        }
    }

    /**
     * A failed connection's status 0 is neither success nor redirect, so it uses up an attempt.
     */
    fun post(uri: String, queryParams: Map<String, String>?, jsonData: String, headers: HashMap<String, String>?, attempts: Int): HttpResponse? {
        val retryReattempts = attempts - 1
        val response = HttpClient().post(uri, buildBody(queryParams, jsonData), contentType(queryParams, jsonData), headers)

        return when {
            response.statusCode == 200 || response.statusCode == 204 -> response
            !retried && NetworkUtils.isRedirect(response.statusCode) -> {
                retried = true
                post(response.location, queryParams, jsonData, headers, attempts)
            }
            retryReattempts > 0 -> post(uri, queryParams, jsonData, headers, retryReattempts)
            else -> null
        }
    }

    // Request builder

    class RequestBuilder(
        private val method: HttpMethod,
        private val url: String) {

        /* Query parameters */
        private var params: Map<String, String>? = null

        /* Body to send when POSTing */
        private var body: String = ""

        /* How many times to retry when a request fails */
        private var retries = 1

        /* Request headers */
        private var headers: HashMap<String, String>? = null

        /**
         * An unsupported method, or all attempts failing, yields a default HttpResponse with
         * statusCode 0.
         */
        fun execute(): HttpResponse {
            return when (method) {
                HttpMethod.POST_SYNC -> RetryRequester().post(url, params, body, headers, retries) ?: HttpResponse()
                HttpMethod.GET_SYNC -> RetryRequester().get(url, params, headers, retries) ?: HttpResponse()
                else -> HttpResponse() // Invalid method
            }
        }

        fun withBody(body: String): RequestBuilder {
            this.body = body
            return this
        }

        /**
         * The value is the total attempt count, so the default 1 means a single try.
         */
        fun withRetries(numRetries: Int): RequestBuilder {
            retries = numRetries
            return this
        }
    }
}
