// Stand-in for the CyreLio analytics SDK (not served here): its ad networks.
package ai.cyrelio.ad

enum class AdPlatform {
    IDLE, ADMOB, INMOBI, FACEBOOK, VUNGLE, APPLOVIN, MINTEGRAL, UNITY_ADS, PANGLE, IRONSOURCE
}
