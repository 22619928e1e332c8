/*
 * Loads Firebase Remote Config and serves ad configuration values from it, or from a debug
 * override store while debug is enabled. fetch stores the context, callback and debug flags,
 * registers this object with RemoteConfigHolder, then starts a fetch-and-activate and a real-time
 * update listener. Both completion paths set the shared fetched flag, persist it and run
 * DebugConfigHelper.applyConfig. Typed JSON lookups go through getCachedConfig, which layers an
 * asset file and then the remote JSON over a caller default and caches the result until the flag,
 * the JSON or the default changes.
 */
package com.solralin.config

import adbridge.RemoteConfigHolder
import adbridge.RemoteConfigSource
import prefs.ConfigPrefs
import android.content.Context
import app.util.isInstanceOfType
import app.util.mergeJsonOrDefault
import app.util.readAssetText
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.reflect.TypeToken
import com.solralin.base.enum_.IaaAdType
import com.solralin.config.ui.debug.DebugConfigHelper
import com.solralin.config.ui.debug.DebugOverrideStore
import java.lang.reflect.Type

/**
 * Firebase Remote Config implementation of [RemoteConfigSource].
 *
 * Handles fetching, caching, and retrieving ad configuration from Firebase
 * with support for debug overrides and asset fallback.
 */
object RemoteConfigManager : RemoteConfigSource {
    /** Fetch and activate Remote Config with default values. */
    fun fetch(context: Context, id: Int, debug: Boolean = false, onUpdate: () -> Unit = {}) {
        // The only caller of startFetch here, so the map-defaults branch always receives null from
        // this path.
        startFetch(context, id, null, debug, onUpdate)
    }

    // -------------------------------------------------------------------------
    // Internal startup
    // -------------------------------------------------------------------------

    private fun startFetch(
        context: Context,
        id: Int?,
        map: Map<String, Any>?,
        debugDefault: Boolean,
        onUpdate: () -> Unit
    ) {
        val settings = remoteConfigSettings {
            // Firebase reuses cached values for fetches made within 3600 seconds, one hour, of the
            // last successful one.
            minimumFetchIntervalInSeconds = 3600
        }

        // The application context lives as long as the process, so keeping it here holds no
        // Activity.
        appContext = context.applicationContext
        updateCallback = onUpdate
        // Starts from the persisted flag, so on a later launch getCachedConfig layers remote JSON
        // even before this run's fetch finishes.
        fetched = ConfigPrefs.fetchedFlag()
        isDebugEnabled = debugDefault
        isDebugActive = DebugOverrideStore.isActive()
        // A stored override wins; with none, the caller's debug value is used.
        isDebugOverride = DebugOverrideStore.overrideValue() ?: debugDefault
        RemoteConfigHolder.register(this)

        // Settings and defaults are set first without waiting on their tasks; then
        // fetchAndActivate runs and the real-time listener is attached.
        Firebase.remoteConfig.apply {
            setConfigSettingsAsync(settings)
            id?.let { setDefaultsAsync(it) }
            map?.let { setDefaultsAsync(it) }
            fetchAndActivate()
                .addOnCompleteListener { onFetchComplete(onUpdate, context, debugDefault, it) }
            addOnConfigUpdateListener(FetchListener(this, onUpdate, context, debugDefault))
        }

        // Written only when no start time is stored, so it keeps the first launch time that
        // isLtvMode measures against.
        if (ConfigPrefs.startTime() == 0L) ConfigPrefs.setStartTime(System.currentTimeMillis())
    }

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    var appContext: Context? = null
        /**
         * Set only in startFetch; while it is null, getCachedConfig finds no asset text.
         */
        private set

    /**
     * Kept for outside readers; the completion paths here call the onUpdate they captured
     * directly.
     */
    var updateCallback: (() -> Unit)? = null
        private set

    /**
     * Keyed by config key plus a type-derived suffix; entries are replaced, never removed.
     */
    private val valueCache = mutableMapOf<String, JsonAndResultCache>()

    /**
     * When true, every getter reads DebugOverrideStore instead of Firebase.
     */
    override var isDebugEnabled: Boolean = false
    override var isDebugOverride: Boolean = false
    override var isDebugActive: Boolean = false
    /**
     * This is computed once per process on first use, so later fetches do not change it. For
     * example, 48 hours gives 172,800,000 ms. A value of zero or less turns LTV keys off, as does
     * having no recorded start time.
     */
    private val isLtvMode: Boolean by lazy {
        // Example: with 48 configured hours and a start time 50 hours ago, the elapsed time
        // exceeds the threshold and LTV keys are used.
        val hoursMs = getLongConfig("__ad_config_ltv_hours") * 3600L * 1000L
        if (hoursMs <= 0L) false
        else ConfigPrefs.startTime() > 0L &&
            System.currentTimeMillis() - ConfigPrefs.startTime() > hoursMs
    }

    private var fetched: Boolean = false

    // -------------------------------------------------------------------------
    // RemoteConfigSource implementation
    // -------------------------------------------------------------------------

    override fun getStringConfig(key: String): String =
        if (isDebugEnabled) DebugOverrideStore.getValue(key)
        else Firebase.remoteConfig.getString(key)

    override fun getLongConfig(key: String): Long {
        val firebaseVal = Firebase.remoteConfig.getLong(key)
        // The Firebase value is read first so it can serve as the fallback: an override such as
        // "abc" fails toLongOrNull and yields the Firebase number.
        return if (isDebugEnabled) DebugOverrideStore.getValue(key).toLongOrNull() ?: firebaseVal
        else firebaseVal
    }

    /**
     * Kotlin's toBoolean is true only for "true" in any letter case, so an override of "1" reads
     * as false.
     */
    override fun getBoolConfig(key: String): Boolean =
        if (isDebugEnabled) DebugOverrideStore.getValue(key).toBoolean()
        else Firebase.remoteConfig.getBoolean(key)

    override fun getAdTypeConfig(adType: IaaAdType): Map<String, Any?> = getMapConfig(
        when (adType) {
            // Each supported ad type maps to its base key, or to the key with an _ltv suffix once
            // isLtvMode is true.
            IaaAdType.APP_OPEN -> if (isLtvMode) "__open_ad_admob_config_ltv" else "__open_ad_admob_config"
            IaaAdType.BANNER -> if (isLtvMode) "__banner_ad_admob_config_ltv" else "__banner_ad_admob_config"
            IaaAdType.NATIVE -> if (isLtvMode) "__native_ad_admob_config_ltv" else "__native_ad_admob_config"
            IaaAdType.INTERSTITIAL -> if (isLtvMode) "__int_ad_admob_config_ltv" else "__int_ad_admob_config"
            IaaAdType.REWARDED -> if (isLtvMode) "__rewarded_ad_admob_config_ltv" else "__rewarded_ad_admob_config"
            IaaAdType.REWARDED_INTERSTITIAL -> if (isLtvMode) "__rewarded_int_ad_admob_config_ltv" else "__rewarded_int_ad_admob_config"
            else -> ""
        }
    )

    /**
     * The unchecked cast relies on the stored result having the shape of the type token.
     */
    override fun getAdUnitLevelMap(): Map<String, String> =
        getCachedConfig("__ad_unit_id_level_map", AdUnitLevelMapType().type, emptyMap<String, String>()) as Map<String, String>

    override fun applyDebugId(context: Context, id: String) {
        DebugConfigHelper.setDebugId(id)
        // Applies with the current debug-enabled flag, not the startup default the fetch callbacks
        // pass.
        DebugConfigHelper.applyConfig(context, isDebugEnabled)
    }

    override fun getMapConfig(key: String): Map<String, Any?> =
        getCachedConfig(key, ConfigMapType().type, emptyMap<String, Any?>()) as Map<String, Any?>

    // -------------------------------------------------------------------------
    // Config accessors
    // -------------------------------------------------------------------------

    fun getOpenAdConfig(typeOfT: Type, defaultValueIfError: Any?): Any? =
        getCachedConfig(if (isLtvMode) "__open_ad_admob_config_ltv" else "__open_ad_admob_config", typeOfT, defaultValueIfError)

    fun getBannerAdConfig(typeOfT: Type, defaultValueIfError: Any?): Any? =
        getCachedConfig(if (isLtvMode) "__banner_ad_admob_config_ltv" else "__banner_ad_admob_config", typeOfT, defaultValueIfError)

    fun getNativeAdConfig(typeOfT: Type, defaultValueIfError: Any?): Any? =
        getCachedConfig(if (isLtvMode) "__native_ad_admob_config_ltv" else "__native_ad_admob_config", typeOfT, defaultValueIfError)

    fun getInterstitialAdConfig(typeOfT: Type, defaultValueIfError: Any?): Any? =
        getCachedConfig(if (isLtvMode) "__int_ad_admob_config_ltv" else "__int_ad_admob_config", typeOfT, defaultValueIfError)

    fun getRewardedAdConfig(typeOfT: Type, defaultValueIfError: Any?): Any? =
        getCachedConfig(if (isLtvMode) "__rewarded_ad_admob_config_ltv" else "__rewarded_ad_admob_config", typeOfT, defaultValueIfError)

    // -------------------------------------------------------------------------
    // Generic cached config — JSON parse + caching
    // -------------------------------------------------------------------------

    /**
     * Generic method to get config as typed object with caching.
     */
    override fun getCachedConfig(key: String, typeOfT: Type, defaultValueIfError: Any?): Any {
        // The suffix is the simple name of the Type object's own class, so the key comes from the
        // config key and that class name.
        val cacheKey = key + typeOfT.javaClass.simpleName
        // A null default hashes to 0, so null and any default whose hash is 0 share a cache entry.
        val defaultHash = defaultValueIfError?.hashCode() ?: 0
        val json = if (isDebugEnabled) DebugOverrideStore.getValue(key) else Firebase.remoteConfig.getString(key)
        val cached = valueCache[cacheKey]

        // An entry is reused only if it was built under the same fetched state, from identical
        // JSON and an equal default hash, and still matches the requested type.
        if (cached != null &&
            cached.isActivate == fetched &&
            cached.json == json &&
            cached.defaultValueHashCode == defaultHash &&
            typeOfT.isInstanceOfType(cached.result)
        ) {
            return cached.result
        }

        // Asset defaults are applied first; remote JSON is layered on once activated or when no asset exists
        val assetJson = appContext?.readAssetText(key)
        var base = defaultValueIfError
        if (assetJson != null) {
            base = mergeJsonOrDefault(assetJson, base, typeOfT)
        }
        if (fetched || assetJson == null) {
            base = mergeJsonOrDefault(json, base, typeOfT)
        }
        // With a null default and no merge applied, this cast throws.
        val result = base as Any

        // Recording the fetched state makes the entry stale once a fetch completes.
        valueCache[cacheKey] = JsonAndResultCache(fetched, json, result, defaultHash)
        return result
    }

    // -------------------------------------------------------------------------
    // Startup helpers
    // -------------------------------------------------------------------------

    private fun onFetchComplete(
        onFetched: () -> Unit,
        context: Context,
        debugDefault: Boolean,
        task: Task<Boolean>
    ) {
        // A failed fetch leaves fetched unchanged, but the debug config is still applied below.
        if (task.isSuccessful) {
            fetched = true
            ConfigPrefs.setFetchedFlag(true)
            // The callback runs only when this call activated new values, since fetchAndActivate
            // reports false when they were already active.
            if (task.result) onFetched()
        }
        DebugConfigHelper.applyConfig(context, debugDefault)
    }

    private class FetchListener(
        private val remoteConfig: FirebaseRemoteConfig,
        private val onFetched: () -> Unit,
        private val context: Context,
        private val debugDefault: Boolean,
    ) : ConfigUpdateListener {

        /**
         * Firebase calls this when a real-time update arrives; activation is needed before getters
         * see the new values.
         */
        override fun onUpdate(configUpdate: ConfigUpdate) {
            // The rest waits for the activation, so the callback and the caches read the new values.
            remoteConfig.activate().addOnCompleteListener {
                // The listener fires on completion, whether activation succeeded or not.
                fetched = true
                ConfigPrefs.setFetchedFlag(true)
                onFetched()
                DebugConfigHelper.applyConfig(context, debugDefault)
            }
        }

        override fun onError(error: FirebaseRemoteConfigException) {
        }
    }

    // -------------------------------------------------------------------------
    // Config wrapper types (for Gson type tokens)
    // -------------------------------------------------------------------------

    class ConfigMapType : TypeToken<Map<String, Any?>>()
    /**
     * Anonymous subclasses of TypeToken capture the generic arguments, so .type yields the full
     * parameterized type for Gson.
     */
    class AdUnitLevelMapType : TypeToken<Map<String, String>>()

    /**
     * One cache entry: the fetched state and JSON it was built from, the merged result, and the
     * default's hash.
     */
    private data class JsonAndResultCache(
        val isActivate: Boolean,
        val json: String,
        val result: Any,
        val defaultValueHashCode: Int
    )
}
