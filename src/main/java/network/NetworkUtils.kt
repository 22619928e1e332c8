/*
 * Helpers for following HTTP redirects by hand and for reading a response body as text.
 */
package network

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

internal object NetworkUtils {
    /**
     * 301, 302 and 303 have named constants; 307 and 308 do not, so they are written as literals.
     */
    fun isRedirect(statusCode: Int): Boolean =
        statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
            statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
            statusCode == HttpURLConnection.HTTP_SEE_OTHER ||
            statusCode == 307 || statusCode == 308

    /** The Location header resolved against [lastUrl]; "" when there is none. */
    fun getRedirectLocation(connection: HttpURLConnection, lastUrl: String?): String {
        val location = connection.getHeaderField("Location") ?: return ""
        return try {
            // A relative Location such as /next keeps lastUrl's scheme and host.
            if (lastUrl == null) location else URL(URL(lastUrl), location).toString()
        } catch (e: Exception) {
            // An unparsable lastUrl or Location falls back to the raw header.
            location
        }
    }

    /** The whole stream as UTF-8 text; "" for no stream. */
    fun getContentFromConnection(stream: InputStream?): String =
        stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
}
