/*
 * A shared main-thread Handler, created on first use.
 */
package threading

import android.os.Handler
import android.os.Looper

object TaskRunner {
    val mainThread: Handler by lazy { Handler(Looper.getMainLooper()) }
}
