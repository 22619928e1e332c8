// Stand-in for the CyreLio analytics SDK (not served here): its mediations.
package ai.cyrelio.ad

enum class AdMediation {
    IDLE, MOPUB, MAX, HISAVANA, COMBO, TOPON, TRADPLUS, TOBID, ADMOB
}
