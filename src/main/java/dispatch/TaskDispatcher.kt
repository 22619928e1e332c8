/*
 * One shared background executor.
 */
package dispatch

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs the analytics property work in order, on one background thread. */
object TaskDispatcher {
    /**
     * The daemon thread never keeps the process alive, and running on one thread keeps submissions
     * in order.
     */
    val shared: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "TaskDispatcher").apply { isDaemon = true }
    }
}
