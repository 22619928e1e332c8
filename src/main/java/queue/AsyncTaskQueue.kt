/*
 * Two independent single-thread queues for the analytics storage work.
 */
package queue

/**
 * The analytics storage queue. [DEFAULT] has a thread of its own: start-up runs there and waits on
 * tasks of this queue, which would deadlock on a shared thread.
 */
object AsyncTaskQueue : TaskQueue("AsyncTaskQueue") {
    val DEFAULT = TaskQueue("AsyncTaskQueue.DEFAULT")
}
