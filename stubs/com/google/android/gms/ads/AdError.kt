// Stand-in for Google Mobile Ads (not served here): a load or show error.
package com.google.android.gms.ads

/**
 * This stub keeps only a code and a message, while the real AdError also has a domain and a cause.
 */
open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)
