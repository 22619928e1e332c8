// Stand-in for the CyreLio analytics SDK (not served here): its ad formats.
package ai.cyrelio.ad

enum class AdType {
    IDLE, BANNER, INTERSTITIAL, NATIVE, REWARDED, REWARDED_INTERSTITIAL, APP_OPEN, MREC
}
