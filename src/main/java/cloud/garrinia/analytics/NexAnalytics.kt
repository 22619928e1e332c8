/*
 * Configures shared app settings, registers a process lifecycle observer and runs a one-time setup
 * on a background task queue. It also turns page, click and ad callbacks into JSON property
 * objects handed to EventTracker. Each ad method builds its properties in the same way: optional
 * map entries are renamed by toJsonProperties, then the fixed arguments are written on top. Every
 * event then passes through track and trackEvent, which stamp it with elapsedRealtime. The
 * tracking methods shown never check isInitialized, and the two flags plus initTime are the only
 * state kept here.
 */
package cloud.garrinia.analytics

import queue.AsyncTaskQueue

import ai.cyrelio.analytics.taskqueue.launchSequential
import app.util.toJsonArray

import android.content.Context
import android.os.SystemClock

import androidx.lifecycle.ProcessLifecycleOwner

import cloud.garrinia.analytics.core.AppLifecycleEventObserver
import cloud.garrinia.analytics.core.EventTracker
import cloud.garrinia.analytics.core.PresetEventManager
import cloud.garrinia.analytics.core.PropertyManager
import cloud.garrinia.analytics.data.EventDataAdapter
import cloud.garrinia.analytics.enum_.GarriNiaMediation
import cloud.garrinia.analytics.enum_.GarriNiaPlatform
import cloud.garrinia.analytics.enum_.GarriNiaType
import cloud.garrinia.analytics.other.AppVersionInfo

import config.AppContextProvider

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

object NexAnalytics {

    /**
     * Set to true only by onInitSuccess and to false by onInitError; isInitialized reads it.
     */
    val initialized = AtomicBoolean(false)

    /**
     * Marks a setup in progress so a second queued block returns early. It is cleared on both
     * success and failure, so after a failure a later init call runs the setup again.
     */
    private val initStarted = AtomicBoolean(false)

    /**
     * One instance is kept for the object's lifetime so observeLifecycle can remove it before
     * adding it, and repeated init calls do not register it twice.
     */
    private var lifecycleObserver = AppLifecycleEventObserver()

    /**
     * Milliseconds since boot (elapsedRealtime, not wall clock) at the start of the latest setup
     * attempt; it is written even when that attempt then fails.
     */
    var initTime: Long = 0L
        private set

    val isInitialized: Boolean
        get() = initialized.get()

    fun init(
        context: Context,
        appId: String,
        serverUrl: String,
        channel: String,
        debug: Boolean
    ) {
        // These settings are written synchronously on every call, before the queued block and even
        // when already initialized, so a later init call replaces them.
        AppContextProvider.context = context.applicationContext
        AppContextProvider.appId = appId
        AppContextProvider.serverUrl = serverUrl
        AppContextProvider.debug = debug
        AppContextProvider.channel = channel

        // ProcessLifecycleOwner's registry requires addObserver on the main thread, so init is
        // expected to be called from there.
        observeLifecycle()

        AsyncTaskQueue.DEFAULT.launchSequential {
            // Skip when already initialized or when an initialization is in progress
            if (initialized.get() || initStarted.get()) return@launchSequential
            // Set before any component setup so the early-return check above sees the attempt as
            // running.
            initStarted.set(true)
            // The order of these four steps matters: if any one throws, the later ones are skipped
            // and onInitError resets both flags. PresetEventManager therefore never starts after a
            // failed setup.
            try {
                initTime = SystemClock.elapsedRealtime()
                EventDataAdapter.initialize(context)
                EventTracker.prepare()
                PropertyManager.init(context)
                onInitSuccess(context)
            } catch (e: Exception) {
                onInitError(e.message)
            }
            // Reached after both success and failure, but not when the early return fires.
            handleForeground(context)
        }
    }

    private fun handleForeground(context: Context) {
        // Whether a session starts is decided entirely by AppVersionInfo.shouldStartSession.
        if (AppVersionInfo.shouldStartSession(context)) {
            lifecycleObserver.startSession()
        }
    }

    private fun onInitSuccess(context: Context) {
        initialized.set(true)
        initStarted.set(false)
        // Started only after the flags show a completed setup.
        PresetEventManager.start(context)
    }

    private fun onInitError(message: String?) {
        // Clearing both flags lets the next init call retry from scratch.
        initStarted.set(false)
        initialized.set(false)
    }

    private fun observeLifecycle() {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        // Removing first makes the add idempotent across repeated init calls.
        lifecycle.removeObserver(lifecycleObserver)
        lifecycle.addObserver(lifecycleObserver)
    }

    fun setDtId(id: String) {
        // Each id setter forwards the id with its own fixed pair of key strings to
        // PropertyManager.
        PropertyManager.setUserProperty("latestDtId", "dtId", id)
    }

    fun setAppsflyerId(id: String) {
        PropertyManager.setUserProperty("latestAppsflyerId", "appsflyerId", id)
    }

    fun setFirebaseIid(id: String) {
        PropertyManager.setUserProperty("latestFirebaseIid", "firebaseIid", id)
    }

    fun trackPageStart(pageId: String, lastPageId: String, pageSeqId: String) {
        val properties = JSONObject()
        properties.put("pageId", pageId)
        properties.put("lastPageId", lastPageId)
        properties.put("pageSeqId", pageSeqId)
        // Page and click events go through track, so they are always queued rather than sent
        // directly.
        track("pageStart", properties)
    }

    fun trackClick(pageId: String, clickId: String, pageSeqId: String) {
        val properties = JSONObject()
        properties.put("pageId", pageId)
        properties.put("clickId", clickId)
        properties.put("pageSeqId", pageSeqId)
        track("click", properties)
    }

    // Copies the known snake_case keys into their camelCase event property names
    private fun toJsonProperties(properties: Map<String, Any?>): JSONObject {
        val props = JSONObject()

        // Keys that are absent or hold null are skipped by ?.let, and any key not listed is
        // dropped. For example {"tag":"home","name":"btn","foo":1} gives
        // {"pageId":"home","clickId":"btn"}.
        properties["page_seq_id"]?.let { props.put("pageSeqId", it) }
        properties["referer_url"]?.let { props.put("referrerUrl", it) }
        properties["utm_source"]?.let { props.put("utmSource", it) }
        properties["tag"]?.let { props.put("pageId", it) }
        properties["last_tag"]?.let { props.put("lastPageId", it) }
        properties["name"]?.let { props.put("clickId", it) }

        properties["ad_config_id"]?.let { props.put("adConfigId", it) }
        properties["preload_admob_config_id"]?.let { props.put("preloadAdmobConfigId", it) }
        properties["cache_admob_config_id"]?.let { props.put("cacheAdmobConfigId", it) }
        properties["ad_load_location"]?.let { props.put("adLoadLocation", it) }
        properties["ad_load_type"]?.let { props.put("adLoadType", it) }
        properties["ad_match_ready"]?.let { props.put("adMatchReady", it) }
        properties["ad_match_cache"]?.let { props.put("adMatchCache", it) }

        properties["ad_response_id"]?.let { props.put("adResponseId", it) }
        properties["ad_source_id"]?.let { props.put("adSourceId", it) }
        properties["ad_source_name"]?.let { props.put("adSourceName", it) }
        properties["ad_source_type"]?.let { props.put("adSourceType", it) }
        properties["ad_source_instance_id"]?.let { props.put("adSourceInstanceId", it) }
        properties["ad_source_instance_name"]?.let { props.put("adSourceInstanceName", it) }
        properties["ad_native_headline"]?.let { props.put("adNativeHeadline", it) }
        properties["ad_native_icon"]?.let { props.put("adNativeIcon", it) }

        properties["ad_value_discount"]?.let { props.put("adValueDiscount", it) }
        properties["ad_to_show_seq_id"]?.let { props.put("adToShowSeqId", it) }

        properties["ad_scene_name"]?.let { props.put("adSceneName", it) }
        properties["ad_scene_ids"]?.let { props.put("adSceneIds", it) }
        properties["ad_scene_type"]?.let { props.put("adSceneType", it) }
        properties["ad_scene_ready"]?.let { props.put("adSceneReady", it) }

        return props
    }

    fun trackAdConversion(
        mediation: GarriNiaMediation,
        mediationId: String,
        placementId: String,
        platform: GarriNiaPlatform,
        type: GarriNiaType,
        location: String,
        seq: String,
        properties: Map<String, Any?>
    ) {
        // The fixed fields are written after the map-derived ones. JSONObject.put replaces
        // existing keys, so these arguments win on any shared key.
        val props = toJsonProperties(properties)

        props.put("adId", placementId)
        props.put("adTypeCode", type.value)
        props.put("adPlatformCode", platform.value)
        props.put("adMediationCode", mediation.value)
        props.put("adMediationId", mediationId)
        props.put("adLocation", location)
        props.put("adSeq", seq)

        // Two events come from one click: adClick, then adConversion carrying the same object plus
        // adConversionSource.
        track("adClick", props)

        props.put("adConversionSource", "byClick")
        track("adConversion", props)
    }

    fun trackAdRewarded(
        mediation: GarriNiaMediation,
        mediationId: String,
        placementId: String,
        platform: GarriNiaPlatform,
        type: GarriNiaType,
        location: String,
        seq: String,
        properties: Map<String, Any?>
    ) {
        // Builds the same property set as trackAdConversion, but emits adRewarded followed by
        // adConversion.
        val props = toJsonProperties(properties)

        props.put("adId", placementId)
        props.put("adTypeCode", type.value)
        props.put("adPlatformCode", platform.value)
        props.put("adMediationCode", mediation.value)
        props.put("adMediationId", mediationId)
        props.put("adLocation", location)
        props.put("adSeq", seq)

        track("adRewarded", props)
        // The conversion source tells rewarded conversions apart from click conversions, which use
        // "byClick".
        props.put("adConversionSource", "byRewarded")
        track("adConversion", props)
    }

    fun trackAdToShow(
        mediation: GarriNiaMediation,
        mediationId: String,
        placementId: String,
        platform: GarriNiaPlatform,
        type: GarriNiaType,
        location: String,
        seq: String,
        properties: Map<String, Any?>
    ) {
        // Same shared ad fields as the other ad methods, emitted as a single adToShow event.
        val props = toJsonProperties(properties)

        props.put("adId", placementId)
        props.put("adTypeCode", type.value)
        props.put("adPlatformCode", platform.value)
        props.put("adMediationCode", mediation.value)
        props.put("adMediationId", mediationId)
        props.put("adLocation", location)
        props.put("adSeq", seq)

        track("adToShow", props)
    }

    fun trackAdClose(
        mediation: GarriNiaMediation,
        mediationId: String,
        placementId: String,
        platform: GarriNiaPlatform,
        type: GarriNiaType,
        location: String,
        seq: String,
        properties: Map<String, Any?>
    ) {
        // Single adClose event with the shared ad fields.
        val props = toJsonProperties(properties)

        props.put("adId", placementId)
        props.put("adTypeCode", type.value)
        props.put("adPlatformCode", platform.value)
        props.put("adMediationCode", mediation.value)
        props.put("adMediationId", mediationId)
        props.put("adLocation", location)
        props.put("adSeq", seq)

        track("adClose", props)
    }

    fun trackAdLoadBegin(
        mediation: GarriNiaMediation,
        mediationId: String,
        placementId: String,
        platform: GarriNiaPlatform,
        type: GarriNiaType,
        location: String,
        seq: String,
        properties: Map<String, Any?>
    ) {
        // Single adLoadBegin event. The matching trackAdLoadEnd carries the result and duration.
        val props = toJsonProperties(properties)

        props.put("adId", placementId)
        props.put("adTypeCode", type.value)
        props.put("adPlatformCode", platform.value)
        props.put("adMediationCode", mediation.value)
        props.put("adMediationId", mediationId)
        props.put("adLocation", location)
        props.put("adSeq", seq)

        track("adLoadBegin", props)
    }

    fun trackAdLoadEnd(
        mediation: GarriNiaMediation,
        mediationId: String,
        placementId: String,
        platform: GarriNiaPlatform,
        type: GarriNiaType,
        location: String,
        seq: String,
        loadResult: Boolean,
        loadDuration: Long,
        errorCode: Int = 0,
        errorMessage: String = "",
        properties: Map<String, Any?> = mutableMapOf()
    ) {
        // With the default empty properties map only the fixed fields below are sent.
        val props = toJsonProperties(properties)

        props.put("adId", placementId)
        props.put("adTypeCode", type.value)
        props.put("adPlatformCode", platform.value)
        props.put("adMediationCode", mediation.value)
        props.put("adMediationId", mediationId)
        props.put("adLocation", location)
        props.put("adSeq", seq)

        props.put("adLoadResult", loadResult)
        props.put("adLoadDuration", loadDuration)

        // Error fields are added only on failure. With loadResult=false, errorCode=3 and
        // errorMessage="timeout", the event holds adLoadResult=false, adErrorCode=3 and
        // adErrorMessage="timeout". On success neither key is present, even if an error code was
        // passed.
        if (!loadResult) {
            props.put("adErrorCode", errorCode)
            props.put("adErrorMessage", errorMessage)
        }

        track("adLoadEnd", props)
    }

    fun trackAdShowEnd(
        mediation: GarriNiaMediation,
        mediationId: String,
        placementId: String,
        platform: GarriNiaPlatform,
        type: GarriNiaType,
        location: String,
        seq: String,
        adShowResult: Boolean,
        adValue: Double = 0.0,
        precision: String = "",
        currency: String = "",
        errorCode: Int = 0,
        errorMessage: String = "",
        properties: Map<String, Any?> = mutableMapOf()
    ) {
        val props = toJsonProperties(properties)

        props.put("adId", placementId)
        props.put("adTypeCode", type.value)
        props.put("adPlatformCode", platform.value)
        props.put("adMediationCode", mediation.value)
        props.put("adMediationId", mediationId)
        props.put("adLocation", location)
        props.put("adSeq", seq)
        props.put("adShowResult", adShowResult)

        // Exactly one group is written. A success adds adValue, adCurrency and adPrecision, and
        // its error arguments are ignored. A failure adds only adErrorCode and adErrorMessage, and
        // the revenue arguments are ignored.
        if (adShowResult) {
            props.put("adValue", adValue)
            props.put("adCurrency", currency)
            props.put("adPrecision", precision)
        } else {
            props.put("adErrorCode", errorCode)
            props.put("adErrorMessage", errorMessage)
        }

        track("adShowEnd", props)
    }

    fun trackAdEnterScene(
        type: GarriNiaType,
        sceneName: String,
        sceneIds: List<*>,
        sceneReady: Boolean,
        tag: String,
        clickName: String,
        properties: Map<String, Any?>
    ) {
        // The explicit scene fields below overwrite any adScene* values mapped from properties.
        val props = toJsonProperties(properties)

        // Lists are converted with toJsonArray so they are stored as JSON arrays.
        props.put("adSceneIds", sceneIds.toJsonArray())
        props.put("adSceneName", sceneName)
        // sceneName is written twice, as both adSceneName and adLocation. trackAdLeaveScene sets
        // no adLocation.
        props.put("adLocation", sceneName)
        // The GarriNiaType object itself is stored here, not its value field as in the per-ad
        // methods.
        props.put("adSceneType", type)
        props.put("adSceneReady", sceneReady)
        props.put("pageId", tag)
        props.put("clickId", clickName)

        track("adEnterScene", props)
    }

    fun trackAdLeaveScene(
        type: GarriNiaType,
        sceneName: String,
        sceneIds: List<*>,
        sceneReady: Boolean,
        sceneShowResult: Boolean,
        sceneErrorIds: List<*>,
        sceneErrorCodes: List<*>,
        sceneErrorMessages: List<*>,
        tag: String,
        clickName: String,
        properties: Map<String, Any?>
    ) {
        val props = toJsonProperties(properties)

        props.put("adSceneIds", sceneIds.toJsonArray())
        props.put("adSceneName", sceneName)
        props.put("adSceneType", type)
        props.put("adSceneReady", sceneReady)
        // adSceneResult is only on leave events, together with three parallel error lists built
        // from the caller's lists.
        props.put("adSceneResult", sceneShowResult)
        props.put("adSceneErrorIds", sceneErrorIds.toJsonArray())
        props.put("adSceneErrorCodes", sceneErrorCodes.toJsonArray())
        props.put("adSceneErrorMessages", sceneErrorMessages.toJsonArray())
        props.put("pageId", tag)
        props.put("clickId", clickName)

        track("adLeaveScene", props)
    }

    fun track(event: String?, properties: JSONObject) {
        // Always persists; callers needing a direct send use trackEvent with persist=false.
        trackEvent(event, true, properties)
    }

    fun trackEvent(event: String?, persist: Boolean, properties: JSONObject) {
        // The timestamp is taken when the call is made, in milliseconds since boot, so it is not
        // comparable to wall-clock time.
        val eventTime = SystemClock.elapsedRealtime()
        if (persist) {
            // persist=true hands the event to EventTracker.enqueue; false hands it to
            // EventTracker.send instead.
            EventTracker.enqueue(event, eventTime, properties)
        } else {
            EventTracker.send(event, eventTime, properties)
        }
    }
}
