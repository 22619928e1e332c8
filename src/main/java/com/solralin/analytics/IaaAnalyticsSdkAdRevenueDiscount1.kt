/*
 * Singleton no-argument function whose every call returns the constant 1.0.
 */
package com.solralin.analytics

internal object IaaAnalyticsSdkAdRevenueDiscount1 : () -> Double {
    override fun invoke(): Double {
        return 1.0
    }
}
