// Stand-in for Google Mobile Ads (not served here): a banner's size in dp.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * This height is fixed in the stub, while the real SDK picks the adaptive height for each
         * device.
         */
        private const val ANCHORED_BANNER_HEIGHT = 50

        /** A banner as wide as asked, of the standard banner height. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, ANCHORED_BANNER_HEIGHT)
    }
}
