/*
 * Extensions that start work on a TaskQueue scope: the sequential variants nest runBlocking in the
 * queue's coroutine, the catching variant turns errors into Result values, and asyncRescheduled
 * pairs the Deferred with its queue for chaining.
 */
package ai.cyrelio.analytics.taskqueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import queue.TaskQueue

/**
 * 在队列线程上阻塞执行 task，保证同一队列中的任务按顺序完成
 */
fun <T> TaskQueue.asyncSequential(task: suspend CoroutineScope.() -> T): Deferred<T> = async {
    // runBlocking keeps the thread occupied across every suspension in task instead of handing it
    // back to the queue's dispatcher.
    runBlocking { task() }
}

fun <T> TaskQueue.asyncSequentialCatching(task: suspend CoroutineScope.() -> T): Deferred<Result<T>> = asyncSequential {
    try {
        Result.success(task())
    } catch (e: Throwable) {
        Result.failure(e)
    }
}

fun <T> TaskQueue.asyncRescheduled(block: suspend CoroutineScope.() -> T) = AsyncTaskRescheduled(asyncSequential(block), this)

fun TaskQueue.launchSequential(task: suspend CoroutineScope.() -> Unit): Job = launch {
    runBlocking { task() }
}
