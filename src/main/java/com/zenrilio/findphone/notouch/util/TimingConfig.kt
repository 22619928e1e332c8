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
     * Time after the app's last open today before the clap reminder may be posted.
     */
    const val clapWindow: Long = 2 * 60 * 60 * 1000L
}
