/*
 * Reads remote config values through RemoteConfigManager for the rest of the app. Ad configs come
 * from the manager's per-type getters. JSON configs come from getCachedConfig under a fixed key,
 * with a freshly built default bean. Plain numbers and flags come from getLongConfig,
 * getBoolConfig and getStringConfig. Nothing is cached here: every property and function reads
 * again on each access, so a caller that needs several fields should read one bean and keep it.
 */
package com.zenrilio.findphone.notouch.util

import com.solralin.config.RemoteConfigManager
import com.zenrilio.findphone.notouch.model.AdTypeConfig
import com.zenrilio.findphone.notouch.model.AuthorizationStateConfigBean
import com.zenrilio.findphone.notouch.model.BannerAdConfigBean
import com.zenrilio.findphone.notouch.model.GuideConfigBean
import com.zenrilio.findphone.notouch.model.GuideModeConfig
import com.zenrilio.findphone.notouch.model.HomeNativeRefreshConfig
import com.zenrilio.findphone.notouch.model.InterstitialAdConfigBean
import com.zenrilio.findphone.notouch.model.LanguageBtnTypeConfig
import com.zenrilio.findphone.notouch.model.MainTabConfig
import com.zenrilio.findphone.notouch.model.NativeAdConfigBean
import com.zenrilio.findphone.notouch.model.PermissionConfigBean
import com.zenrilio.findphone.notouch.model.RemoteViewConfig
import com.zenrilio.findphone.notouch.model.RewardAdConfigBean
import com.zenrilio.findphone.notouch.model.SilentNotificationConfigBean
import com.zenrilio.findphone.notouch.model.SoundConfigBean
import com.zenrilio.findphone.notouch.model.SplashAdConfigBean

/**
 * The app's remote switches. Each bean is the key's JSON merged over the bean's own defaults; the
 * ad beans are the SDK's per-type ad configs, keyed by scene. Plain values come from
 * res/xml/remote_config_defaults.xml unless fetched.
 */
object AppConfigs {
    /**
     * Returns the object itself, so AppConfigs.instance and AppConfigs are the same thing.
     */
    val instance: AppConfigs get() = this

    /**
     * The new bean passed in is the default the manager falls back to; the result is cast back to
     * that bean class.
     */
    fun getNativeAdConfig() =
        RemoteConfigManager.getNativeAdConfig(NativeAdConfigBean::class.java, NativeAdConfigBean()) as NativeAdConfigBean

    fun getBannerAdConfig() =
        RemoteConfigManager.getBannerAdConfig(BannerAdConfigBean::class.java, BannerAdConfigBean()) as BannerAdConfigBean

    fun getInterstitialAdConfig() =
        RemoteConfigManager.getInterstitialAdConfig(InterstitialAdConfigBean::class.java, InterstitialAdConfigBean()) as InterstitialAdConfigBean

    fun getRewardAdConfig() =
        RemoteConfigManager.getRewardedAdConfig(RewardAdConfigBean::class.java, RewardAdConfigBean()) as RewardAdConfigBean

    /** The app-open ad config: `normal` at launch, `back` on return from the background. */
    fun getSplashAdConfig() =
        RemoteConfigManager.getOpenAdConfig(SplashAdConfigBean::class.java, SplashAdConfigBean()) as SplashAdConfigBean

    /**
     * The sound rules, read as a SoundConfigBean under the sound_config key.
     */
    fun getSoundConfig() = config("sound_config", SoundConfigBean())

    // Callers use both the property and the function form.
    @get:JvmName("nativeAdConfig")
    val nativeAdConfig get() = getNativeAdConfig()

    @get:JvmName("bannerAdConfig")
    val bannerAdConfig get() = getBannerAdConfig()

    @get:JvmName("interstitialAdConfig")
    val interstitialAdConfig get() = getInterstitialAdConfig()

    @get:JvmName("rewardAdConfig")
    val rewardAdConfig get() = getRewardAdConfig()

    @get:JvmName("splashAdConfig")
    val splashAdConfig get() = getSplashAdConfig()

    @get:JvmName("soundConfig")
    val soundConfig get() = getSoundConfig()

    /** Sound codes that need an interstitial, and those that need a rewarded ad. */
    val show_interstitial_ad_sound: List<String> get() = soundConfig.show_interstitial_ad_sound
    /**
     * Both lists read the sound config again on each access.
     */
    val show_reward_ad_sound: List<String> get() = soundConfig.show_reward_ad_sound

    fun fetchSkipConfig() = config("skip_config", GuideConfigBean())

    fun fetchHomeNativeRefreshConfig() = config("home_native_refresh_config", HomeNativeRefreshConfig())

    fun fetchMainTabConfig() = config("home_ad_config", MainTabConfig())

    fun fetchAuthorizationStateConfig() = config("show_authorization_state", AuthorizationStateConfigBean())

    /**
     * The bean's value can be null; a new default Value is used in that case.
     */
    val authorizationState get() = fetchAuthorizationStateConfig().value ?: AuthorizationStateConfigBean.Value()

    fun fetchPermissionConfig() = config("permission_config", PermissionConfigBean())

    val permissionType get() = fetchPermissionConfig().value ?: PermissionConfigBean.Value()

    val adTypeConfig get() = config("ad_type_config", AdTypeConfig())

    /**
     * Falls back to a default Value when the key holds none, then takes its type.
     */
    fun getLanguageBtnType() =
        (config("language_btn_type", LanguageBtnTypeConfig()).value ?: LanguageBtnTypeConfig.Value()).type

    /** Which onboarding guide a first run shows: 2 the one with an ad on each page, else the plain one. */
    val guideMode get() = (config("guide_mode_config", GuideModeConfig()).value ?: GuideModeConfig.Value()).switch

    /**
     * The remote view config's switch, with the same fallback when no value is present.
     */
    val isRemoteViewOn get() = (config("remote_view_config", RemoteViewConfig()).value ?: RemoteViewConfig.Value()).switch

    val silentNotification
        get() = config("night_silent_notification_config", SilentNotificationConfigBean()).value
            ?: SilentNotificationConfigBean.Value()

    /**
     * getLongConfig gives a Long; toInt keeps only its low 32 bits, so the count is right only
     * within Int range.
     */
    val notifyMaxCount get() = RemoteConfigManager.getLongConfig("notify_max_count").toInt()

    /** Seconds of the don't-touch and pocket countdown. */
    val countDownTime get() = RemoteConfigManager.getLongConfig("count_down_time")

    /** Default slider positions, 0 to 100; sliders store Float, so these are Float too. */
    val sliderVolume get() = RemoteConfigManager.getLongConfig("slider_volume").toFloat()
    val sliderSensitivity get() = RemoteConfigManager.getLongConfig("slider_sensitivity").toFloat()

    /** Seconds the return splash waits before trying its ad, and at most. */
    val homeLoadingMinTime get() = RemoteConfigManager.getLongConfig("home_loading_min_time")
    /**
     * SplashActivity's tick hands on once this many seconds have passed, whether or not the ad has
     * loaded.
     */
    val homeLoadingMaxTime get() = RemoteConfigManager.getLongConfig("home_loading_max_time")

    val isAlwaysShowSign get() = RemoteConfigManager.getBoolConfig("is_always_show_sign")

    fun isFeatureEnabled() = RemoteConfigManager.getBoolConfig("is_feature_enabled")

    fun isAlwaysShowGuide() = RemoteConfigManager.getBoolConfig("is_always_show_guide")

    fun getUpdatePackageName() = RemoteConfigManager.getStringConfig("update_package_name")

    fun isForceUpdate() = RemoteConfigManager.getBoolConfig("is_force_update")

    fun getMinUpdateVersion() = RemoteConfigManager.getLongConfig("min_update_version")

    /**
     * The reified T supplies the class to the manager, so each caller names only the key and the
     * default; the result is cast to T.
     */
    private inline fun <reified T : Any> config(key: String, default: T) =
        RemoteConfigManager.getCachedConfig(key, T::class.java, default) as T
}
