// Stand-in for Google Mobile Ads (not served here): one ad request.
package com.google.android.gms.ads

import android.os.Bundle

/**
 * This stub keeps only network extras, while the real AdRequest also takes keywords.
 */
class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val networkExtras = mutableMapOf<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle): Builder = apply {
            networkExtras[adapterClass] = extras
        }

        fun build() = AdRequest(networkExtras.toMap())
    }
}
