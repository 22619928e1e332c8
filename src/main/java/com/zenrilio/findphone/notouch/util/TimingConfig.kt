package com.zenrilio.findphone.notouch.util

/**
 * Notification timing, in milliseconds.
 */
object TimingConfig {
    /**
     * Shortest gap between two scheduler runs.
     */
    const val pushInterval: Long = 60 * 60 * 1000L

    /**
     * Time after the day's first open before the clap reminder may be posted.
     */
    const val clapWindow: Long = 2 * 60 * 60 * 1000L
}
