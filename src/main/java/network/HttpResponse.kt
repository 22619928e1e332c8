/*
 * Holds the outcome of one HTTP call in mutable fields that HttpClient fills in, with value-style
 * equality over all seven fields.
 */
package network

import java.util.Locale

class HttpResponse(
    var result: String = "",
    var errorMessage: String = "",
    var location: String = "",
    var statusCode: Int = 0,
    var contentLength: Long = 0,
    var date: Long = 0,
    var exception: Exception? = null) {

    /** The server time from the Date header in ms, 0 when there was no answer. */
    fun timestamp(): Long = date

    /**
     * Two responses are equal only when every field matches; exception uses its own equals, which
     * for most exceptions means the same instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpResponse) return false

        if (result != other.result) return false
        if (errorMessage != other.errorMessage) return false
        if (location != other.location) return false
        if (statusCode != other.statusCode) return false
        if (contentLength != other.contentLength) return false
        if (date != other.date) return false
        if (exception != other.exception) return false

        return true
    }

    override fun hashCode(): Int {
        var result1 = result.hashCode()
        result1 = 31 * result1 + errorMessage.hashCode()
        result1 = 31 * result1 + location.hashCode()
        result1 = 31 * result1 + statusCode.hashCode()
        result1 = 31 * result1 + contentLength.hashCode()
        result1 = 31 * result1 + date.hashCode()
        // A null exception contributes 0, since Kotlin's hashCode on a null reference returns 0.
        result1 = 31 * result1 + exception.hashCode()
        return result1
    }

    override fun toString(): String {
        // Numbers are formatted with the device locale, and a null exception prints as an empty
        // string.
        return String.format(
            Locale.getDefault(),
            "code:%d\nresult:%s\nlocation:%s\nerrorMsg:%s\nexception:%s",
            statusCode, result, location, errorMessage, exception?.message ?: "")
    }
}
