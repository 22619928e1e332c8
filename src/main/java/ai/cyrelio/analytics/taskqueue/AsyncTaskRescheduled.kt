/*
 * Chains work on one TaskQueue: each step awaits the previous Deferred inside a new coroutine on
 * the same queue, so a failure rethrown by await fails every later step and skips getAsync
 * callbacks.
 */
package ai.cyrelio.analytics.taskqueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import queue.TaskQueue

class AsyncTaskRescheduled<T> internal constructor(
    val deferred: Deferred<T>,
    private val queue: TaskQueue
) {
    /**
     * 等待前一个任务的结果后，在同一队列上执行 block
     */
    fun <R> onSameQueueThen(block: suspend CoroutineScope.(T) -> R) = AsyncTaskRescheduled(queue.async {
        // Unlike asyncSequential this is a plain async, so block may release the thread while it
        // is suspended.
        block(deferred.await())
    }, queue)

    suspend fun await(): T = deferred.await()

    /**
     * 结果就绪后在同一队列上回调 block（参数为队列与结果），调用方不阻塞；前一个任务失败时不回调
     */
    fun getAsync(block: (TaskQueue, T) -> Unit): Job = queue.launch {
        block(queue, deferred.await())
    }
}
