/*
 * Performs single blocking HTTP GET and POST requests through HttpURLConnection and turns each
 * outcome into an HttpResponse. get and post open a connection, add headers, connect and, for
 * POST, write the body. They then hand the connection to execute, which reads the status, redirect
 * location, length, date and either the body or the error text, and then disconnects. An exception
 * on the way becomes an HttpResponse carrying the exception and its message, so callers get an
 * object back instead of a throw.
 */
package network

import android.text.TextUtils
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

/**
 * Every call opens and disconnects its own connection; nothing is shared between calls.
 */
internal class HttpClient {

    /**
     * Builds a fresh response holding only the failure, so statusCode stays 0 and result stays
     * empty; an exception without a message gives the text "null".
     */
    private fun errorResult(e: Exception): HttpResponse {
        val result = HttpResponse()
        result.exception = e
        result.errorMessage = e.message.toString()
        return result
    }

    // HTTP url and connection
    private fun openConnection(requestURL: String, method: String): HttpURLConnection {
        // A malformed URL throws here and is caught by get or post.
        val connection = FirebasePerfUrlConnection.instrument(URL(requestURL).openConnection()) as HttpURLConnection
        connection.requestMethod = method

        // Default behavior
        connection.useCaches = false
        // Each connect or read that waits 30 s without progress fails with an IOException.
        connection.connectTimeout = 30000
        connection.readTimeout    = 30000

        // POST
        if (method == "POST") {
            // Output must be enabled before connecting, or the later write to outputStream is
            // refused.
            connection.doOutput = true
        }

        return connection
    }

    /**
     * Reading responseCode blocks until the headers arrive. An IOException at any later read
     * replaces the partly filled result with errorResult, so statusCode drops back to 0.
     */
    private fun execute(conn: HttpURLConnection?): HttpResponse {
        val result = HttpResponse()
        if (conn == null)
            return result

        return try {
            result.statusCode = conn.responseCode
            // Handle redirect
            if (NetworkUtils.isRedirect(result.statusCode)) {
                // Resolved against this connection's own URL, not one another call may have set.
                result.location = NetworkUtils.getRedirectLocation(conn, conn.url.toString())
            }

            // Get content length, date
            result.contentLength = conn.contentLength.toLong()
            // contentLength is -1 and date is 0 when the server sends no such header.
            result.date = conn.date

            // Get response result string; on an error status only the error message is read
            val response = if (result.statusCode < 400) {
                // A status below 400, such as 200 or 302, reads the body; 404 or 500 read
                // errorStream into errorMessage instead.
                NetworkUtils.getContentFromConnection(conn.inputStream)
            } else {
                result.errorMessage = NetworkUtils.getContentFromConnection(conn.errorStream)
                null
            }
            result.result = response.toString()

            result
        } catch (e: IOException) {
            errorResult(e)
        } finally {
            // Runs on success and on failure alike, so each connection passed in is released once
            // it has been read.
            conn.disconnect()
        }
    }

    private fun setHeaders(conn: HttpURLConnection, headers: HashMap<String, String>) {
        for ((key, value) in headers) {
            conn.setRequestProperty(key, value)
        }
    }

    /**
     * Headers are applied before connect() because request properties cannot change once
     * connected.
     */
    fun get(requestURL: String, headers: HashMap<String, String>?): HttpResponse {
        return try {
            // Open connection
            val connection = openConnection(requestURL, "GET")

            headers?.let {
                setHeaders(connection, it)
            }

            connection.connect()
            execute(connection)
        } catch (e: Exception) {
            errorResult(e)
        }
    }

    fun post(requestURL: String, postData: String?, contentType: String?, headers: HashMap<String, String>?): HttpResponse {
        var writer: BufferedWriter? = null
        var connection: HttpURLConnection? = null

        return try {
            // Open connection
            val conn = openConnection(requestURL, "POST").also { connection = it }
            conn.doOutput = true
            conn.useCaches = false

            // Set content type
            if (!TextUtils.isEmpty(contentType)) {
                // Form-encoded bodies from RetryRequester arrive with a null content type and so
                // get no header.
                conn.setRequestProperty("Content-Type", contentType)
            }

            // Set headers
            headers?.let {
                setHeaders(conn, it)
            }

            conn.connect()

            // Writing stuff to server
            postData?.let {
                // A null or empty body sends no bytes; otherwise the text is UTF-8 encoded and
                // flushed before execute reads the status.
                if (it.isNotEmpty()) {
                    BufferedWriter(OutputStreamWriter(conn.outputStream, StandardCharsets.UTF_8)).apply {
                        writer = this
                        write(it)
                        flush()
                    }
                }
            }

            execute(conn)
        } catch (e: Exception) {
            // execute never ran (e.g. writing the body failed), so the connection is released here.
            connection?.disconnect()
            errorResult(e)
        } finally {
            // A failing close is ignored, so it cannot replace the response already chosen.
            writer?.let {
                try {
                    it.close()
                } catch (e: IOException) { }
            }
        }
    }
}
