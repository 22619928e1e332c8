/*
 * An uncaught-exception handler that sends an app_crash event with the thread name, the exception
 * text and its first ten stack frames, then passes the same exception to the handler it wraps. A
 * failure in reporting is swallowed so that the chain still runs.
 */
package com.solralin.analytics.other

import ads.analytics.AdAnalytics

/**
 * Reports an uncaught exception as an "app_crash" event, then hands it to the handler that was
 * installed before.
 */
class CrashReportHandler(
    private val previous: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            // take(10) keeps the event small; a deep stack is cut to its top ten frames, one per
            // line.
            AdAnalytics.sendEvent(
                "app_crash", mutableMapOf(
                    "crash_thread" to thread.name,
                    "crash_message" to throwable.toString(),
                    "crash_stack" to throwable.stackTrace.take(10).joinToString("\n"),
                )
            )
        } catch (e: Exception) {
            // the crash goes on to the previous handler whatever happens here
        }
        // With no previous handler, nothing runs after the report.
        previous?.uncaughtException(thread, throwable)
    }
}
