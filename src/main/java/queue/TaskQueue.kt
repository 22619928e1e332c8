/*
 * Gives each queue object its own ordered thread for the coroutines launched in it.
 */
package queue

import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * A coroutine scope backed by one named thread, so the tasks posted to it run one after another.
 * A failing task does not cancel the queue.
 */
open class TaskQueue(name: String) : CoroutineScope {
    /**
     * The threads are daemons named after the queue, so an idle queue never keeps the process up.
     */
    private val dispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, name).apply { isDaemon = true }
    }.asCoroutineDispatcher()

    override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcher
}
