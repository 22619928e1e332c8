/*
 * Suspends a coroutine until a Play services Task finishes. It then returns the result, rethrows
 * the task's exception, or cancels the coroutine if the task was cancelled.
 */
package play.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T {
    return awaitWithCancellation(null)
}

/**
 * A completed task is answered without suspending. The exception is checked first, so a failed
 * task throws its own error even if it also reports cancellation.
 */
private suspend fun <T> Task<T>.awaitWithCancellation(cancellationTokenSource: CancellationTokenSource?): T {
    if (isComplete) {
        val exception = this.exception
        if (exception == null) {
            return if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                this.result
            }
        } else {
            throw exception
        }
    } else {
        // The listener runs on directExecutor.
        return suspendCancellableCoroutine { ct ->
            addOnCompleteListener(directExecutor) {
                val exception = it.exception
                if (exception != null) {
                    ct.resumeWithException(exception)
                } else if (it.isCanceled) {
                    ct.cancel(null)
                } else {
                    ct.resume(it.result)
                }
            }
            // await passes null, so cancelling the waiting coroutine leaves the task itself
            // running.
            if (cancellationTokenSource != null) {
                ct.invokeOnCancellation {
                    cancellationTokenSource.cancel()
                }
            }
        }
    }
}
