// Stand-in for Google Mobile Ads (not served here): what one paid event is worth.
package com.google.android.gms.ads

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long) {
    companion object {
        const val PRECISE = 3
    }
}
