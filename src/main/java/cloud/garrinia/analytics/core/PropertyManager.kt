/*
 * Keeps the SDK's session, identity and network properties in AnalyticsStorage and emits the
 * matching preset events. The public entry points updateSession and setUserProperty capture a
 * timestamp on the caller's thread and hand the real work to TaskDispatcher.shared, so storage
 * writes and event tracking happen off the caller. sessionStartTime and backgroundTime are shared
 * between the foreground and background branches. A background call turns the stored start into a
 * sessionDuration and records backgroundTime, which the next resumed sessionStart uses for
 * backgroundDuration. init prepares storage first, then starts the advertising-ID lookup that
 * derives and stores nexId.
 */
package cloud.garrinia.analytics.core

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import callback.CallbackRunner
import cloud.garrinia.analytics.data.EventDataAdapter
import cloud.garrinia.analytics.data.SettingsStore
import cloud.garrinia.analytics.other.CommonProps
import cloud.garrinia.analytics.other.DeviceInfo
import cloud.garrinia.analytics.other.DeviceMetrics
import cloud.garrinia.analytics.other.EventInfo
import cloud.garrinia.analytics.other.NetworkInfo
import cloud.garrinia.analytics.other.SignatureHelper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import config.AppContextProvider
import dispatch.TaskDispatcher
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

internal object PropertyManager
{
    // Set by the advertising-ID lookup; while true, saveGaid stores nothing and fetchAdvertisingId
    // uses the Android ID instead.
    private var limitAdTracking = false
    // Elapsed-realtime millis of the current foreground start; 0 means no open session, so a
    // background call without a prior foreground call reports no duration.
    private var sessionStartTime: Long = 0
    // Elapsed-realtime millis of the last background transition that closed a session; while it is
    // 0, no backgroundDuration is added.
    private var backgroundTime: Long = 0

    fun updateSession(isForeground: Boolean, resumeFromBackground: Boolean, isLaunch: Boolean, startReason: String = "")
    {
        // The timestamp and ID are taken before the hop to the dispatcher, so queued work still
        // reports the moment the caller saw the transition.
        val now = SystemClock.elapsedRealtime()
        // A fresh ID is made on every call, but it is stored as launchSessionId only when isLaunch
        // is true, and as sessionId only for foreground calls.
        val launchSessionId = UUID.randomUUID().toString()

        TaskDispatcher.shared.execute { updateIsForeground(isForeground, isLaunch, launchSessionId, now, resumeFromBackground, startReason) }
    }

    // 좀 복잡한로직이다 조심해서 처리한다.
    private fun updateIsForeground(isForeground: Boolean, isLaunch: Boolean, launchSessionId: String, now: Long, resumeFromBackground: Boolean, startReason: String)
    {
        // Runs on the dispatcher. A foreground call opens a session: the launch ID becomes
        // sessionId, and the first-session flag is read before sessionStart is tracked. A
        // background call closes it: sessionEnd is sent with the duration, and sessionId is
        // cleared once the send returns 0.
        putActiveProperty("isForeground", isForeground)

        if (isLaunch)
            putActiveProperty("launchSessionId", launchSessionId)

        val sessionId: String
        if (isForeground)
        {
            sessionStartTime = now
            sessionId = launchSessionId
            putActiveProperty("sessionId", sessionId)

            // The flag is read asynchronously, and tracking is then queued back on the dispatcher,
            // so sessionStart knows whether an earlier sessionStart was recorded.
            EventDataAdapter.isFirstSessionStartInserted().onSameQueueThen { isFirstSessionStartInserted ->
                    TaskDispatcher.shared.execute { trackSessionStart(isFirstSessionStartInserted, now, resumeFromBackground, startReason) }
                }
        }
        else // isForeground == false
        {
            // When SessionEnd is off, neither time field is updated here, so the next resume
            // computes no backgroundDuration from this transition.
            if (!PresetEvent.SessionEnd.isOn())
                return

            val eventProperties = JSONObject()
            if (sessionStartTime != 0L)
            {
                // This takes a new clock reading rather than `now`; e.g. with a start of 10000 and
                // a reading of 40000, sessionDuration is 30000.
                backgroundTime = SystemClock.elapsedRealtime()
                val sessionDuration = backgroundTime - sessionStartTime
                AnalyticsStorage.putJson(eventProperties, "sessionDuration", sessionDuration)
                // The reset means a second background call with no foreground call between them
                // adds no duration.
                sessionStartTime = 0L
            }

            EventTracker.track("sessionEnd", now, eventProperties) { ret, eventSyn ->
                    onSessionSent(ret, eventSyn)
                }
        }
    }

    private fun trackSessionStart(isFirstSessionStartInserted: Boolean, now: Long, resumeFromBackground: Boolean, startReason: String)
    {
        if (!PresetEvent.SessionStart.isOn())
            return

        // isFirstTime stays true until a sessionStart returning 0 has set the stored flag in
        // markFirstSessionStart.
        val isFirstTime = !isFirstSessionStartInserted
        val eventProperties = JSONObject()
        AnalyticsStorage.putJson(eventProperties, "isFirstTime", isFirstTime)
        AnalyticsStorage.putJson(eventProperties, "resumeFromBackground", resumeFromBackground)
        // Both an empty string and empty JSON object text count as no reason.
        if (startReason != "" && startReason != "{}")
            AnalyticsStorage.putJson(eventProperties, "startReason", startReason)

        if (resumeFromBackground && backgroundTime != 0L)
            // `now` is this foreground's start, and backgroundTime holds the last sessionEnd read,
            // e.g. 50000 - 20000 = 30000 ms spent in background.
            AnalyticsStorage.putJson(eventProperties, "backgroundDuration", now - backgroundTime)

        EventTracker.track("sessionStart", now, eventProperties) { ret, eventSyn ->
                markFirstSessionStart(isFirstTime, ret, eventSyn)
            }
    }

    private fun markFirstSessionStart(isFirstTime: Boolean, ret: Int, eventSyn: String)
    {
        // ret 0 is the only result that sets the flag, so after a failed first sessionStart the
        // next one is also marked first.
        if (ret == 0 && isFirstTime)
            EventDataAdapter.setIsFirstSessionStartInserted(true)
    }

    private fun onSessionSent(ret: Int, eventSyn: String)
    {
        // sessionId is kept when sessionEnd returns a non-zero result.
        if (ret == 0)
            clearProperty("sessionId")
    }

    private fun saveAndroidId(androidId: String)
    {
        // Empty IDs are ignored; otherwise the ID is written to stored properties and to the
        // active ID map under activeAndroidId.
        if (androidId.length == 0)
            return

        putStoredString("androidId", androidId)

        AnalyticsStorage.getIds().getActive().put("activeAndroidId", androidId)
    }

    private fun setCommonProperty(key: String, commonValue: String)
    {
        CommonProps.putInternalSuperProperty(key, commonValue)
    }

    private fun trackUserSet(eventTime: Long, userKey: String, userValue: String)
    {
        val eventProperties = JSONObject()
        eventProperties.put(userKey, userValue)

        EventTracker.track("userSet", eventTime, eventProperties)
    }

    private fun saveGaid(gaid: String)
    {
        if (gaid.length == 0)
            return

        // This reads limitAdTracking as last set by fetchAdvertisingId.
        if (limitAdTracking)
            return

        putStoredString("gaid", gaid)

        AnalyticsStorage.getIds().getActive().put("activeGaid", gaid)
    }

    private fun saveNexId(nexId: String)
    {
        if (nexId.length == 0) return

        // The write is moved to the dispatcher, so the caller returns at once.
        TaskDispatcher.shared.execute { storeNexId(nexId) }
    }

    private fun storeNexId(nexId: String)
    {
        EventDataAdapter.setNexIdIfNeeded(nexId)

        putStoredString("nexId", nexId)
    }

    private suspend fun initEventInfoAsync(context: Context)
    {
        EventInfo.getEventInfo(context)
    }

    private fun computeNexId(advertisingId: String): String
    {
        return try
        {
            if (advertisingId.isEmpty())
                return ""

            // The hashed input joins the ID and package key with a plus sign; e.g. ID "abc" and
            // key "k" hash "abc+k". An exception at any step returns "" and stores nothing.
            val raw = "$advertisingId+${AppContextProvider.getPackageKey()}"
            val nexId = SignatureHelper.hash(raw)
            saveNexId(nexId)
            nexId
        }
        catch (e: Exception)
        {
            ""
        }
    }

    private fun startNexIdInit(context: Context)
    {
        TaskDispatcher.shared.execute { initNexId(context) }
    }

    private fun initNexId(context: Context)
    {
        // Blocks the dispatcher worker until the persisted nexId has been read.
        val cachedNexId = runBlocking { EventDataAdapter.getNexId().await() }
        val hasCachedNexId = cachedNexId.isNotEmpty() && cachedNexId.length > 0

        // A cached nexId is stored and posted to the main thread at once. The advertising-ID
        // lookup still runs to refresh the GAID or Android ID, but it then skips computeNexId.
        if (hasCachedNexId)
        {
            saveNexId(cachedNexId)
            runOnMainThread(cachedNexId)
        }
        fetchAdvertisingId(context, hasCachedNexId)
    }

    private fun fetchAdvertisingId(context: Context, hasCachedNexId: Boolean)
    {
        var advertisingId = ""
        try
        {
            // getAdvertisingIdInfo is a blocking Play services call, so this path runs on the
            // dispatcher. A failure leaves advertisingId empty and limitAdTracking unchanged.
            val result = AdvertisingIdClient.getAdvertisingIdInfo(context)
            advertisingId = result.id ?: ""
            limitAdTracking = result.isLimitAdTrackingEnabled
        }
        catch (e: Exception)
        {
        }

        try
        {
            // GAID를 쓸 수 없거나 제한되었거나 0이면 Android ID를 사용한다
            if (advertisingId.isEmpty() || limitAdTracking || advertisingId == "00000000-0000-0000-0000-000000000000")
            {
                // In this case the Android ID also replaces the advertising ID as the nexId input.
                advertisingId = DeviceInfo.getAndroidId(context)
                saveAndroidId(advertisingId)
            }
            else
            {
                saveGaid(advertisingId)
            }

            if (!hasCachedNexId)
                // Runs only when nothing was cached, and an empty result from computeNexId is
                // still posted.
                runOnMainThread(computeNexId(advertisingId))
        }
        catch (e: Exception)
        {
        }
    }

    private fun runOnMainThread(nexId: String)
    {
        // The flush runs on the main thread, where queued callbacks go through CallbackRunner in
        // queue order before the queue is cleared.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post { flushPendingCallbacks(nexId) }
    }

    private val pendingCallbacks = ConcurrentLinkedQueue<Any>()

    private fun flushPendingCallbacks(nexId: String)
    {
        pendingCallbacks.forEach()
        {
            CallbackRunner.run(it)
        }
        pendingCallbacks.clear()
    }

    private fun initEventInfo(context: Context)
    {
        EventInfo.fillInfo(context)
    }

    private fun ensureLooper()
    {
        // A Looper is prepared for the current thread only when it has none; DeviceMetrics is then
        // started with zero delay.
        if (Looper.myLooper() == null)
            Looper.prepare()

        DeviceMetrics.postDelayedStart(0)
    }

    private fun initPreferences(context: Context)
    {
        AnalyticsStorage.initStorage(context)
    }

    private fun registerNetworkCallback(context: Context)
    {
        // The cast needs the application context to be an Application instance.
        val app = context.applicationContext as Application

        NetworkInfo.registerListener(app, NetworkChangeListener())
    }

    private class NetworkChangeListener: NetworkInfo.NetworkListener
    {
        override fun onNetworkLost()
        {
            // Lost connectivity is recorded as NETWORK_NO without scheduling an upload, while any
            // other change also calls scheduleUpload.
            setNetworkType(NetworkInfo.NetworkType.NETWORK_NO)
        }

        override fun onNetworkChanged(networkType: NetworkInfo.NetworkType)
        {
            setNetworkType(networkType)

            EventUploadManager.scheduleUpload()
        }
    }

    // 캐시/속성 저장소에 접근하는 기본적인 방식들 모음
    private fun clearProperty(propName: String)
    {
        // Clearing writes null through the same put that is used for setting values.
        AnalyticsStorage.getActiveProperties().put(propName, null)
    }

    private fun putActiveProperty(propName: String, propValue: Any?)
    {
        AnalyticsStorage.getActiveProperties().put(propName, propValue)
    }

    // 캐시/속성 저장소에 접근하는 기본적인 방식들 모음
    private fun putStoredString(k: String, v: String)
    {
        AnalyticsStorage.getStoredProperties().put(k, v)
    }

    // 외부에서 사용하는 호출점들
    fun setNetworkType(networkType: NetworkInfo.NetworkType)
    {
        putActiveProperty("networkType", NetworkInfo.describe(networkType))
    }

    fun addSdkInfoTo(map: AnalyticsStorage.PropertyBag)
    {
        // Copies sdkType and sdkVersionName into the given bag under active-prefixed keys and
        // skips missing or empty values.
        getActiveProperties()["sdkType"]?.let {
            val sdkType = it.toString()
            if (sdkType.isNotEmpty()) map.put("activeSdkType", sdkType)
        }
        getActiveProperties()["sdkVersionName"]?.let {
            val sdkVersionName = it.toString()
            if (sdkVersionName.isNotEmpty()) map.put("activeSdkVersionName", sdkVersionName)
        }
    }

    fun setUserProperty(userKey: String, commonKey: String?, value: String)
    {
        // Empty values are dropped before anything is queued.
        if (value.isEmpty()) return

        val eventTime = SystemClock.elapsedRealtime()

        // When a commonKey is given, the value is queued as a super property even if setIfChanged
        // later stops the userSet event.
        commonKey?.let { uid ->
            TaskDispatcher.shared.execute { setCommonProperty(uid, value) }
        }

        // userSet is tracked only when setIfChanged returns false.
        if (SettingsStore.setIfChanged(userKey, value)) return

        TaskDispatcher.shared.execute { trackUserSet(eventTime, userKey, value) }
    }

    fun getActiveIds(): Map<String, Any?> = AnalyticsStorage.getIds().getActive().toMap()
    fun getActiveProperties(): Map<String, Any?> = AnalyticsStorage.getActiveProperties().toMap()
    fun getStoredProperties(): Map<String, Any?> = AnalyticsStorage.getStoredProperties().toMap()
    fun getNexId(): String
    {
        // A null or empty stored value gives "".
        val v = getStoredProperties()["nexId"] as String?
        return if (v.isNullOrEmpty()) "" else v
    }

    suspend fun init(context: Context)
    {
        // A failure in this first block ends init and skips the nexId, looper and network setup. A
        // failure in the second block is swallowed, and every step after the one that threw is
        // skipped.
        try
        {
            // 1) 동기 초기화
            initPreferences(context)
            EventInfo.setUserAgent(context)
            CommonProps.initialize()

            // 2) 코루틴
            initEventInfoAsync(context)
        }
        catch (e: Exception)
        {
            return
        }

        try
        {
            initEventInfo(context)
            startNexIdInit(context)
            // Runs on whichever thread resumes init, so a Looper may be prepared on that thread.
            ensureLooper()
            registerNetworkCallback(context)
        }
        catch (e: Exception)
        {
        }
    }
}
