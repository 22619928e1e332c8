package app.ads.model

/** A rewarded interstitial: loaded and cached like the others (nothing in the app shows one). */
abstract class IaaRewardedInterstitialAd(adUnitId: String) : IaaAd(adUnitId)
