package ai.cyrelio.analytics.taskqueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import queue.TaskQueue

class AsyncTaskRescheduled internal constructor(
    val deferred: Deferred<Any?>,
    private val queue: TaskQueue
) {
    /**
     * 等待前一个任务的结果后，在同一队列上执行 block
     */
    fun onSameQueueThen(block: suspend CoroutineScope.(Any?) -> Any?) = AsyncTaskRescheduled(queue.async {
        // await suspends rather than blocking the queue; if the previous task failed, it rethrows
        // and block is skipped.
        block(deferred.await())
    }, queue)
}
