/*
 * Runs a callback given as a Runnable or a zero-argument function; any other object is ignored
 * without error.
 */
package callback

/** Runs a callback queued as a Runnable or a Kotlin function. */
object CallbackRunner {
    fun run(callback: Any) {
        when (callback) {
            is Runnable -> callback.run()
            is Function0<*> -> callback()
        }
    }
}
