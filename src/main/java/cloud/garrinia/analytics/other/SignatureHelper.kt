/*
 * Provides the SHA-256 hashing that signs requests. sign is exactly hash, and init does nothing,
 * so neither needs setup.
 */
package cloud.garrinia.analytics.other

import android.app.Application
import java.security.MessageDigest

object SignatureHelper {
    /** Called by BaseAppl in every process; hash and sign keep no state, so nothing is prepared. */
    fun init(application: Application) {}

    /** The SHA-256 of [text] in lowercase hex. */
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /** The signature the server checks: the hash of secret, event name, syn and time. */
    fun sign(text: String): String = hash(text)
}
