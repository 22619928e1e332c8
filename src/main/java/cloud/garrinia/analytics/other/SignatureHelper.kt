package cloud.garrinia.analytics.other

import java.security.MessageDigest

object SignatureHelper {
    /** The SHA-256 of [text] in lowercase hex. */
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /** The signature the server checks: the hash of secret, event name, syn and time. */
    fun sign(text: String): String = hash(text)
}
