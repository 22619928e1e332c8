/*
 * Fans out app and ad events to several analytics back ends from one singleton that also registers
 * itself as the ad event listener. initialize must run first: it stores the application context
 * and sets one flag per back end. The AppsFlyer, Facebook and Firebase log helpers do nothing
 * while the context is null or their flag is false, and every direct tracker call checks its flag.
 * Ad callbacks build a shared parameter map from page, remote-config and ad data, then call the
 * CyreLio and GarriNia trackers. Paid impressions also feed per-currency revenue accumulators that
 * are written to AnalyticsStore after each change and reported to Firebase and Facebook in
 * batches.
 */
package ads.analytics

import ai.cyrelio.ad.AdMediation
import ai.cyrelio.ad.AdPlatform
import ai.cyrelio.ad.AdType
import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import datatowerads.CyreLioTracker
import cloud.garrinia.analytics.NexAnalytics
import cloud.garrinia.analytics.enum_.GarriNiaMediation
import cloud.garrinia.analytics.enum_.GarriNiaPlatform
import cloud.garrinia.analytics.enum_.GarriNiaType
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.solralin.analytics.config.AdPaidReportLimit
import com.solralin.analytics.other.AnalyticsStore
import com.solralin.analytics.other.CrashReportHandler
import com.solralin.base.entity.IaaAdError
import com.solralin.base.entity.IaaAdInfo
import com.solralin.base.enum_.IaaAdLevel
import com.solralin.base.enum_.IaaAdType
import com.solralin.base.enum_.IaaExceptionType
import cyrelio.CyreLioEvents
import cyrelio.CyreLioIdCallback
import cyrelio.CyreLioInitializer
import adbridge.AdEventListener
import adbridge.RemoteConfigHolder
import presets.PresetConversionEvents
import presets.PresetEvents
import app.util.extractUtmSource
import app.util.toBundle
import app.util.toJsonArray
import java.math.BigDecimal
import java.util.Currency
import java.util.HashMap
import java.util.UUID
import kotlin.math.abs
import kotlin.math.floor
import org.json.JSONException
import org.json.JSONObject

/**
 * 统一埋点框架
 * 同时向 CyreLio、GarriNia、AppsFlyer、Firebase、Facebook 上报事件。
 * 实现 [AdEventListener] 接口，初始化时注册以接收广告回调。
 */
object AdAnalytics : AdEventListener {

    // ======================= 平台开关 =======================

    private var cyreLioEnabled = false
    /**
     * The flags start false and are set only in initialize, so before that call every gated report
     * is skipped rather than queued.
     */
    private var nexEnabled = false
    private var appsFlyerEnabled = false
    private var firebaseEnabled = false
    private var facebookEnabled = false

    // ======================= 状态变量 =======================

    /** 全局 Application Context，初始化时赋值 */
    var appContext: Context? = null
        private set

    /** 按币种累计的广告收益，持久化在 AnalyticsStore 中，下面是缓存 */
    private var ggRevenueByCurrency: HashMap<String, Double> = HashMap()
    /**
     * Keyed by the ad's currency string. Each value is the discounted revenue still below the
     * Facebook ad-value threshold, carried into the next paid impression.
     */
    private var fbValueByCurrency: HashMap<String, Double> = HashMap()
    /**
     * Kept separately from fbValueByCurrency because the purchase report has its own threshold and
     * discount, so the two carry-overs differ for the same impressions.
     */
    private var fbPurchaseByCurrency: HashMap<String, Double> = HashMap()

    /** 上一个页面的标识和导航唯一序列 ID */
    private var lastPageTag: String = ""
    /**
     * A fresh UUID when the object loads, replaced on each trackPageStart; basePageParams reads it
     * at call time, so every event carries the id of the page started most recently.
     */
    private var pageSeqId: String = UUID.randomUUID().toString()

    /** 安装来源与 UTM 参数 */
    @JvmStatic
    var referrerUrl: String = ""
    /**
     * Both are public and writable; fetchInstallReferrer fills them either from AnalyticsStore or
     * later from the referrer callback, and buildAdConfigParams copies whatever they hold at the
     * moment of each ad event.
     */
    @JvmStatic
    var utmSource: String = ""

    /** 最近一次点击控件的名称（tag_widgetId） */
    override var lastClickName: String = ""

    /**
     * Re-read from the remote config on every access, so one method may see different values if
     * the cache changes between reads; a missing provider or a result of another type yields a
     * default AdPaidReportLimit.
     */
    private val adPaidReportLimit: AdPaidReportLimit
        get() = RemoteConfigHolder.provider?.getCachedConfig(
            "__ad_paid_report_limit",
            AdPaidReportLimit::class.java,
            AdPaidReportLimit()
        ) as? AdPaidReportLimit ?: AdPaidReportLimit()

    // ======================= 内部辅助方法 =======================

    /** 构建基础上下文参数（各平台事件共用） */
    private fun basePageParams(): MutableMap<String, Any?> = mutableMapOf(
        "page_seq_id" to pageSeqId,
        "iaa_sdk_version_name" to "1.1.0",
    )

    /** 基础页面参数 + 事件自定义参数 */
    private fun withBaseParams(properties: Map<String, Any?>): MutableMap<String, Any?> {
        // basePageParams returns a new map each call, and putAll runs after it, so a caller key
        // such as "page_seq_id" replaces the base value.
        val params = basePageParams()
        params.putAll(properties)
        return params
    }

    /** Firebase IID 回调处理 */
    private fun notifyFirebaseId(function: (String) -> Unit, task: Task<*>) {
        // A failed task or a null result means the callback is never called; a non-null result
        // must be a String or the cast throws.
        if (task.isSuccessful) {
            val result = task.result
            if (result != null) {
                // The callback runs on whatever thread the task listener delivers on; nothing here
                // switches threads.
                function(result as String)
            }
        }
    }
    // ======================= 公开工具方法 =======================

    /** 异步获取 CyreLio 用户 ID */
    fun requestCyreLioId(onGet: (String) -> Unit) {
        // The id arrives through the callback, not as a return value, so callers must do their
        // work inside onGet.
        CyreLioEvents.getCyreLioId(object : CyreLioIdCallback {
            override fun onCyreLioIdReceived(cyreLioId: String) {
                onGet(cyreLioId)
            }
        })
    }

    /** 异步获取 Firebase IID */
    fun requestFirebaseId(onGet: (String) -> Unit) {
        // The listener fires once the task completes, successful or not; notifyFirebaseId filters
        // out failures.
        Firebase.analytics.appInstanceId
            .addOnCompleteListener { notifyFirebaseId(onGet, it) }
    }

    // ======================= 初始化 =======================

    /**
     * 初始化所有已启用的统计平台并触发初始 ID 同步
     *
     * @param context          Application Context
     * @param dtAppId          CyreLio App ID，为空则跳过
     * @param nexAppId         GarriNia App ID，为空则跳过
     * @param afKey            AppsFlyer Dev Key，为空则跳过
     * @param firebaseEnabled  是否启用 Firebase，默认 true
     * @param facebookEnabled  是否启用 Facebook，默认 true
     * @param channel          发布渠道标识，默认 "gp"
     * @param debug            是否开启 SDK Debug 模式
     */
    fun initialize(
        context: Context,
        dtAppId: String = "",
        nexAppId: String = "",
        afKey: String = "",
        firebaseEnabled: Boolean = true,
        facebookEnabled: Boolean = true,
        channel: String = "gp",
        debug: Boolean = false,
    ) {
        // This comes first because the log helpers return early while appContext is null; events
        // sent before this line are dropped.
        appContext = context.applicationContext

        // 1. 平台开关
        cyreLioEnabled = dtAppId.isNotEmpty()
        // An empty id disables that back end, so an app can switch one off just by passing "" for
        // its key.
        nexEnabled = nexAppId.isNotEmpty()
        appsFlyerEnabled = afKey.isNotEmpty()
        this.firebaseEnabled = firebaseEnabled
        this.facebookEnabled = facebookEnabled

        // 2. 恢复缓存状态（进程重启后恢复累计收益数据）
        ggRevenueByCurrency = AnalyticsStore.ggAdValueSum
        // The caches are replaced from storage before RemoteConfigHolder.register, so revenue
        // callbacks that arrive after registration add to the restored sums, not to empty maps.
        fbValueByCurrency = AnalyticsStore.fbAdValueSum
        fbPurchaseByCurrency = AnalyticsStore.fbAdPurchaseSum

        // 3. 注册广告回调
        RemoteConfigHolder.register(this)

        // 4. 异常捕获
        installExceptionHandler()

        // 5. 获取安装来源
        fetchInstallReferrer(context)

        // 6. 各平台 SDK 初始化
        // The servers are settings (system properties): runs and tests here point them at 127.0.0.1.
        if (cyreLioEnabled) {
            // The report URL comes from the system property when it is set, else from the default
            // given here.
            CyreLioInitializer.initSdk(
                context,
                dtAppId,
                System.getProperty("analytics.cyrelio.url", "https://report.roiquery.com"),
                channel,
                debug,
                3
            )
        }
        if (nexEnabled) {
            NexAnalytics.init(context, nexAppId, System.getProperty("analytics.garrinia.url", "https://api.garrinia.cloud"), channel, debug)
        }
        if (appsFlyerEnabled) {
            // init, then start, then setDebugLog; all three use the same AppsFlyerLib instance.
            AppsFlyerLib.getInstance().init(afKey, null, context)
            AppsFlyerLib.getInstance().start(context)
            AppsFlyerLib.getInstance().setDebugLog(debug)
        }
        if (firebaseEnabled) {
            // The channel is stored as the Firebase user property "flavor", so Firebase reports
            // can be split by channel.
            Firebase.analytics.setAnalyticsCollectionEnabled(true)
            Firebase.analytics.setUserProperty("flavor", channel)
        }
        if (facebookEnabled) {
            // The Facebook SDK is started here with auto-logging and advertiser-id collection
            // turned on, before any Facebook event in this object is logged.
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            FacebookSdk.fullyInitialize()
        }

        // 7. 首次初始化时间戳
        if (AnalyticsStore.firstInitMillis == 0L) {
            // Written only while the stored value is 0, so it records the first initialize ever on
            // this install and later launches keep it.
            AnalyticsStore.firstInitMillis = System.currentTimeMillis()
        }

        // 8. 同步用户 ID 到各平台（异步获取，完成后回调触发）
        syncUserIds(context)
    }

    /** 全局异常捕获 */
    private fun installExceptionHandler() {
        // The current default handler is passed into CrashReportHandler, so whatever handler was
        // installed before this call is still reachable from the new one.
        val original = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(
            CrashReportHandler(original)
        )
    }

    /**
     * 初始化时同步所有平台的用户 ID。
     * - AppsFlyer UID：同步获取，分发给 CyreLio 和 GarriNia
     * - CyreLio ID：异步获取，完成后回调
     * - Firebase IID：异步获取，完成后回调
     */
    private fun syncUserIds(context: Context) {
        if (appsFlyerEnabled) {
            // getAppsFlyerUid gives "" when no UID is available; that "" is then compared, stored
            // and passed on like any other id.
            val appsFlyerUid = getAppsFlyerUid(context)
            if (cyreLioEnabled) {
                //相同的id不用重复触发埋点
                if (AnalyticsStore.lastAppsflyerUid != appsFlyerUid) {
                    // This is sent only when the UID differs from the persisted one, so CyreLio
                    // gets one event per new id rather than one per launch.
                    CyreLioEvents.setAppsFlyerId(appsFlyerUid)
                    AnalyticsStore.lastAppsflyerUid = appsFlyerUid
                }
            }
            if (nexEnabled) {
                // Unlike the CyreLio path, GarriNia receives the AppsFlyer UID on every launch
                // with no check against a stored value.
                NexAnalytics.setAppsflyerId(appsFlyerUid)
            }
        }
        // The CyreLio and Firebase ids arrive asynchronously. The order in which
        // onCyreLioIdReady and onFirebaseIdReady run is not fixed.
        if (cyreLioEnabled) {
            // Both requests start here and return at once; the ids are passed on only from their
            // callbacks.
            requestCyreLioId { cyreLioId -> onCyreLioIdReady(context, cyreLioId) }
        }
        if (firebaseEnabled) {
            requestFirebaseId { firebaseId -> onFirebaseIdReady(firebaseId) }
        }
    }

    /** CyreLio ID 回调：分发给各平台并通知配置提供方 */
    private fun onCyreLioIdReady(context: Context, cyreLioId: String) {
        // Each consumer is checked against its own flag; the CyreLio id becomes the AppsFlyer
        // customer user id.
        if (nexEnabled) NexAnalytics.setDtId(cyreLioId)
        if (appsFlyerEnabled) AppsFlyerLib.getInstance().setCustomerUserId(cyreLioId)
        // The config provider learns the user id only after CyreLio has produced it, so nothing
        // here runs when CyreLio is disabled.
        RemoteConfigHolder.provider?.applyDebugId(context, cyreLioId)
    }

    /** Firebase IID 回调：分发给各平台 */
    private fun onFirebaseIdReady(firebaseId: String) {
        // The persisted lastFirebaseId works like lastAppsflyerUid: CyreLio is told again only
        // when the Firebase id has changed, while GarriNia below gets it every launch.
        if (cyreLioEnabled) {
            //相同的id不用重复触发埋点
            if (AnalyticsStore.lastFirebaseId != firebaseId) {
                CyreLioEvents.setFirebaseAppInstanceId(firebaseId)
                AnalyticsStore.lastFirebaseId = firebaseId
            }
        }
        if (nexEnabled) NexAnalytics.setFirebaseIid(firebaseId)
    }

    // ======================= AdValue 广告收益上报 =======================

    /** Facebook ad_value 事件上报，达到阈值后拆分上报并预留剩余额度 */
    private fun reportFbAdValue(ad: IaaAdInfo) {
        // The limit is read once into a local so threshold and discount come from the same config
        // snapshot within this call.
        val limit = adPaidReportLimit
        val currentSum = fbValueByCurrency[ad.currency] ?: 0.0
        val threshold = limit.fbAdValueThreshold
        val reportAmount = ad.revenue * limit.fbAdValueDiscount
        // With a threshold of 0 this is Infinity, but that branch never uses it.
        val unitRate = 1 / threshold

        val params = Bundle().apply {
            putString("fb_currency", ad.currency)
            putString("fb_content_type", "product")
            putString("fb_content_id", ad.seq)
            putInt("fb_num_items", 1)
        }

        when {
            // A negative threshold turns the Facebook ad-value report off: nothing is logged and
            // the stored sum is left untouched.
            threshold < 0.0 -> return
            // A zero threshold sends every impression's discounted amount straight away and does
            // not touch the accumulator.
            threshold == 0.0 -> {
                logFacebookValueEvent("AdImpression", reportAmount, params)
                return
            }
            else -> {
                // Example: threshold 0.05, stored 0.03, revenue 0.04 with discount 1 gives 0.07;
                // unitRate is 20, floor(1.4) is 1, so 0.05 is logged and 0.02 is kept.
                var accumulated = currentSum + reportAmount
                if (accumulated >= threshold) {
                    // Flooring to whole multiples of the threshold means each logged amount is a
                    // multiple of the threshold; the remainder below one threshold stays in the
                    // sum.
                    val flooredAmount = floor(accumulated * unitRate) / unitRate
                    accumulated -= flooredAmount
                    logFacebookValueEvent(
                        "AdImpression",
                        flooredAmount,
                        params
                    )
                }
                // The sum is stored on both paths, so an amount below the threshold still builds
                // up for the next impression.
                fbValueByCurrency[ad.currency] = accumulated
            }
        }
        // The whole map is written back after each change, so the carried amounts survive a
        // process restart and initialize restores them.
        AnalyticsStore.fbAdValueSum = fbValueByCurrency
    }

    /** Facebook purchase 事件上报，达到阈值后拆分上报并预留剩余额度 */
    private fun reportFbPurchase(ad: IaaAdInfo) {
        // Mirrors reportFbAdValue but uses the purchase threshold and discount, and logs through
        // logPurchase with a BigDecimal amount and a Currency.
        val limit = adPaidReportLimit
        val currentSum = fbPurchaseByCurrency[ad.currency] ?: 0.0
        val threshold = limit.fbAdPurchaseThreshold
        val reportAmount = ad.revenue * limit.fbAdPurchaseDiscount
        val unitRate = 1 / threshold
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217. It
        // runs only when a purchase is reported, so a bad code does not fail while reporting is off.
        val currency by lazy { Currency.getInstance(ad.currency) }

        val params = Bundle().apply {
            putString("fb_content_type", "product")
            putString("fb_content_id", ad.seq)
            putInt("fb_num_items", 1)
        }

        when {
            // As for ad value, a negative purchase threshold turns this report off and leaves its
            // stored sum unchanged.
            threshold < 0.0 -> return
            threshold == 0.0 -> {
                // Building from the string keeps the decimal digits as Double prints them, not the
                // full binary expansion of the double. Like the other paths, this branch passes the
                // discounted amount.
                val bigDecimal = BigDecimal(reportAmount.toString())
                logFacebookPurchase(bigDecimal, currency, params)
                return
            }
            else -> {
                // Example: threshold 0.1, stored 0.08, discounted revenue 0.05 gives 0.13;
                // unitRate 10, floor(1.3) is 1, so a purchase of 0.1 is logged and 0.03 is kept.
                var accumulated = currentSum + reportAmount
                if (accumulated >= threshold) {
                    val flooredAmount = floor(accumulated * unitRate) / unitRate
                    accumulated -= flooredAmount
                    // BigDecimal.valueOf goes through the double's string form, so the floored
                    // amount keeps its short decimal digits.
                    val bigDecimal = BigDecimal.valueOf(flooredAmount)
                    logFacebookPurchase(bigDecimal, currency, params)
                }
                fbPurchaseByCurrency[ad.currency] = accumulated
            }
        }
        AnalyticsStore.fbAdPurchaseSum = fbPurchaseByCurrency
    }

    /** Google Firebase ad_impression 事件上报，达到阈值后按批次触发 total_ads_revenue_001 */
    private fun reportGgAdRevenue(ad: IaaAdInfo) {
        // Every call logs the two per-impression events; only the total_ads_revenue_001 event is
        // batched by currency.
        val limit = adPaidReportLimit
        val currentSum = ggRevenueByCurrency[ad.currency] ?: 0.0
        val reportAmount = ad.revenue * limit.ggAdValueDiscount

        val params = Bundle().apply {
            putString("ad_platform", ad.mediation.name)
            putString("ad_format", ad.type.name)
            putString("ad_source", ad.platform.name)
            putDouble("value", reportAmount)
            putString("currency", ad.currency)
        }
        // ad_impression and ad_impression_revenue get the same Bundle, each with this impression's
        // discounted value.
        logFirebaseEvent("ad_impression", params)
        logFirebaseEvent("ad_impression_revenue", params)

        val accumulated = currentSum + reportAmount
        // Unlike the Facebook reports, the whole accumulated sum is sent, not a floored part.
        // Example: stored 0.004 plus 0.007 gives 0.011, which is logged and the currency's sum
        // reset to 0.0; 0.004 plus 0.005 gives 0.009, which is only stored.
        if (accumulated >= 0.01) {
            val bundle = Bundle().apply {
                putDouble("value", accumulated)
                putString("currency", ad.currency)
            }
            logFirebaseEvent("total_ads_revenue_001", bundle)
            ggRevenueByCurrency[ad.currency] = 0.0
        } else {
            ggRevenueByCurrency[ad.currency] = accumulated
        }
        // Written back after either branch so the reset or the new sum survives a restart.
        AnalyticsStore.ggAdValueSum = ggRevenueByCurrency
    }

    // ======================= 底层分发方法 =======================

    /** AppsFlyer 事件上报 */
    private fun logAppsFlyerEvent(eventName: String, properties: Map<String, Any?>) {
        // All three checks must pass: a context from initialize and the AppsFlyer flag; otherwise
        // the event is dropped with no error.
        appContext?.let { ctx ->
            if (appsFlyerEnabled) AppsFlyerLib.getInstance().logEvent(ctx, eventName, properties)
        }
    }

    private fun logFacebookValueEvent(
        eventName: String, valueToSum: Double, bundle: Bundle?
    ) {
        // A new AppEventsLogger is created for each event; the value is passed as the event's
        // valueToSum.
        appContext?.let { ctx ->
            if (facebookEnabled) AppEventsLogger.newLogger(ctx).logEvent(eventName, valueToSum, bundle)
        }
    }

    private fun logFacebookEvent(name: String, bundle: Bundle?) {
        appContext?.let { ctx ->
            if (facebookEnabled) AppEventsLogger.newLogger(ctx).logEvent(name, bundle)
        }
    }

    /**
     * FirebaseAnalytics.getInstance is looked up each time with the stored application context.
     */
    private fun logFirebaseEvent(name: String, bundle: Bundle?) {
        appContext?.let { ctx ->
            if (firebaseEnabled) FirebaseAnalytics.getInstance(ctx).logEvent(name, bundle)
        }
    }

    /**
     * Currency is nullable here, but reportFbPurchase always passes the lazily built Currency,
     * which throws before this method runs if the code is not valid.
     */
    private fun logFacebookPurchase(
        amount: BigDecimal,
        currency: Currency?,
        bundle: Bundle?
    ) {
        appContext?.let { ctx ->
            if (facebookEnabled) {
                AppEventsLogger.newLogger(ctx).logPurchase(amount, currency, bundle)
            }
        }
    }

    /** CyreLio 独立分发（含基础页面参数填充），不校验保留前缀 */
    private fun logCyreLioEvent(
        eventName: String, properties: Map<String, Any?>
    ) {
        // The CyreLio path is the only one that adds page_seq_id and iaa_sdk_version_name through
        // withBaseParams.
        if (cyreLioEnabled) CyreLioEvents.track(
            eventName, withBaseParams(properties)
        )
    }

    // ======================= 公开业务埋点方法 =======================

    /**
     * 发送业务自定义事件（不校验预置事件名）
     * - 当 [sync] 为 false（默认）时，仅上报到 CyreLio
     * - 当 [sync] 为 true 时，同步到 Firebase、Facebook、AppsFlyer
     */
    fun sendEvent(
        eventName: String, properties: Map<String, Any?> = mutableMapOf(), sync: Boolean = false
    ) {
        // sync chooses the destination rather than adding to it. false goes only to CyreLio and
        // true only to Firebase, Facebook and AppsFlyer.
        if (sync) {
            // On this path the properties are sent as given, with no base page parameters added,
            // so these back ends never see page_seq_id from sendEvent.
            val bundle = properties.toBundle()
            logFirebaseEvent(eventName, bundle)
            logFacebookEvent(eventName, bundle)
            logAppsFlyerEvent(eventName, properties)
        } else {
            logCyreLioEvent(eventName, properties)
        }
    }

    /**
     * 通用事件上报（校验预置事件名 + 渠道分发）
     * - 若事件名与 SDK 预置事件冲突则按 EVENT_ERROR 处理
     * - 当 [sync] 为 false（默认）时，上报到 CyreLio
     * - 当 [sync] 为 true 时，同步到 Firebase、Facebook、AppsFlyer
     */
    fun trackEvent(
        eventName: String, properties: Map<String, Any?> = mutableMapOf(), sync: Boolean = false
    ) {
        // Adds only the preset-name check in front of sendEvent; the routing by sync is the same.
        checkEventAndTrack(eventName, properties, sync)
    }

    /** 事件触发埋点（同一事件仅触发一次，校验预置事件名 + 渠道分发） **/
    fun trackEventOnce(
        eventName: String, properties: Map<String, Any?> = mutableMapOf(), sync: Boolean = false
    ) {
        // Triggered names are kept in AnalyticsStore, so "once" holds across launches, not just
        // within one process.
        if (AnalyticsStore.isEventTriggered(eventName)) {
            return
        }
        checkEventAndTrack(eventName, properties, sync)
        // The name is recorded only after checkEventAndTrack returns; if it throws, the event is
        // not marked and a later call tries again.
        AnalyticsStore.addTriggeredEvent(eventName)
    }

    /** 事件校验和埋点 */
    private fun checkEventAndTrack(
        eventName: String,
        properties: Map<String, Any?>,
        sync: Boolean
    ) {
        // A name found in PresetEvents.replacements gets a message naming its replacement; a name
        // in PresetConversionEvents gets a generic one; any other name gives "".
        val warnText = if (PresetEvents.replacements.containsKey(eventName)) {
            val newEventName = PresetEvents.replacements[eventName]
            "\"${eventName}\" is a preset SDK event. Please use \"${newEventName}\" instead."
        } else if (PresetConversionEvents.events.contains(eventName)) {
            "\"${eventName}\" is a preset SDK conversion event. Please use another event name instead."
        } else {
            ""
        }
        if (warnText.isNotEmpty()) {
            // sendEvent below is reached only if checkThrowException returns normally.
            IaaExceptionType.EVENT_ERROR.checkThrowException(warnText)
        }
        // 分发
        sendEvent(eventName, properties, sync)
    }

    /**
     * 点击事件埋点，记录 lastClickName
     * - tag：点击发生页面名/标识
     * - widgetId：控件唯一标识符
     * - 事件 name 取值：{tag}_{widgetId}
     */
    fun trackWidgetClick(tag: String, widgetId: String) {
        // Example: tag "home" and widgetId "play" give "home_play", sent as "name" and kept as
        // lastClickName.
        val widgetName = "${tag}_${widgetId}"
        sendEvent(
            "click", mapOf(
                "name" to widgetName,
                "tag" to tag,
            ).toMutableMap()
        )
        if (nexEnabled) {
            // GarriNia gets the click with the current pageSeqId, the id set by the latest
            // trackPageStart.
            NexAnalytics.trackClick(tag, widgetId, pageSeqId)
        }
        lastClickName = widgetName
    }

    /**
     * 页面开始埋点，重置 pageSeqId 用于区分不同页面的导航过程
     * - tag：当前页面的名字
     *
     * 同时上报上一个页面的 tag（last_tag）
     */
    fun trackPageStart(tag: String) {
        val bundle = Bundle().apply {
            putString("screen_class", tag)
            putString("screen_name", tag)
            putString("last_tag", lastPageTag)
        }
        // Both the Bundle and this map are built before lastPageTag changes, so they carry the
        // previous page. Example: opening "A" then "B" sends last_tag "" for A and "A" for B.
        val properties = mutableMapOf<String, Any?>(
            "tag" to tag,
            "last_tag" to lastPageTag,
        )
        // The new id is set before sendEvent, so page_start and the GarriNia call already carry
        // the id of the page being started.
        pageSeqId = UUID.randomUUID().toString()
        sendEvent("page_start", properties)
        // screen_view goes to Firebase directly because page_start, sent without sync, reaches
        // CyreLio only.
        logFirebaseEvent("screen_view", bundle)
        if (nexEnabled) {
            NexAnalytics.trackPageStart(tag, lastPageTag, pageSeqId)
        }
        // Updated last, after every report for this page has used the old value.
        lastPageTag = tag
    }

    /** 通知点击埋点 */
    fun trackNotificationClick(notificationName: String) {
        // Sent without sync, so notification clicks and shows reach CyreLio only;
        // notification_source is always "LOCAL".
        sendEvent(
            "notification_click", mutableMapOf(
                "notification_name" to notificationName,
                "notification_source" to "LOCAL",
            )
        )
    }

    /** 通知展示埋点 */
    fun trackNotificationShow(notificationName: String) {
        sendEvent(
            "notification_show", mutableMapOf(
                "notification_name" to notificationName,
                "notification_source" to "LOCAL",
            )
        )
    }

    /**
     * 获取 AppsFlyer UID，取不到时返回空串
     */
    fun getAppsFlyerUid(context: Context): String {
        // A null UID from AppsFlyerLib becomes "".
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: ""
    }

    /** JSON数据解析错误埋点 */
    override fun onJsonError(errorMessage: String) {
        // Goes through sendEvent, so no preset-name check, unlike onSdkError below which uses
        // trackEvent.
        sendEvent(
            "json_error", mutableMapOf(
                "json_error_message" to errorMessage
            )
        )
    }

    /** SDK内部错误埋点 */
    override fun onSdkError(errorMessage: String) {
        // trackEvent applies the preset-name check before sending; "sdk_error" is then sent to
        // CyreLio only.
        trackEvent(
            "sdk_error", mutableMapOf(
                "sdk_error_message" to errorMessage
            )
        )
    }

    /**
     * 自定义的json数据上报到DataTower
     */
    @Throws(JSONException::class)
    fun sendJsonEvent(properties: JSONObject) {
        // The JSON is passed straight to CyreLio with none of the base or ad parameters added.
        if (cyreLioEnabled) {
            CyreLioEvents.trackJsonEvent(properties)
        }
    }

    /**
     * 自定义的json属性上报到DataTower
     */
    fun sendJsonProperty(properties: JSONObject) {
        if (cyreLioEnabled) {
            CyreLioEvents.setJsonProperties(properties)
        }
    }

    /** 进入广告场景埋点 */
    override fun onEnterAdScene(
        adType: IaaAdType,
        sceneName: String,
        sceneIds: List<*>,
        sceneReady: Boolean,
        tag: String,
        clickName: String
    ) {
        // ID lists are turned into JSON arrays for the property map, while GarriNia below still
        // gets the raw lists as separate arguments.
        val properties = mutableMapOf<String, Any?>(
            "ad_scene_name" to sceneName,
            "ad_scene_ids" to sceneIds.toJsonArray(),
            "ad_scene_type" to adType.name,
            "ad_scene_ready" to sceneReady,
            "name" to clickName,
            "tag" to tag
        )
        // Maps are merged in order and later keys win: the scene fields, then page parameters,
        // then config ids and referrer data.
        properties.putAll(basePageParams())
        properties.putAll(buildAdConfigParams(adType))

        // 上报到各平台
        sendEvent("ad_enter_scene", properties)
        // Enum valueOf matches by constant name and throws IllegalArgumentException if IaaAdType
        // has a name that GarriNiaType lacks; the same holds for every AdType, AdPlatform and
        // AdMediation conversion below.
        if (nexEnabled) NexAnalytics.trackAdEnterScene(
            GarriNiaType.valueOf(adType.name),
            sceneName,
            sceneIds,
            sceneReady,
            tag,
            clickName,
            properties
        )
    }

    /** 离开广告场景埋点 */
    override fun onLeaveAdScene(
        adType: IaaAdType,
        sceneName: String,
        sceneIds: List<*>,
        sceneReady: Boolean,
        sceneResult: Boolean,
        sceneErrorIds: List<*>,
        sceneErrorCodes: List<*>,
        sceneErrorMessages: List<*>,
        tag: String,
        clickName: String
    ) {
        // Same layout as onEnterAdScene plus the result flag and the three error lists, each
        // turned into a JSON array.
        val properties = mutableMapOf<String, Any?>(
            "ad_scene_name" to sceneName,
            "ad_scene_ids" to sceneIds.toJsonArray(),
            "ad_scene_type" to adType.name,
            "ad_scene_ready" to sceneReady,
            "ad_scene_result" to sceneResult,
            "ad_scene_error_ids" to sceneErrorIds.toJsonArray(),
            "ad_scene_error_codes" to sceneErrorCodes.toJsonArray(),
            "ad_scene_error_messages" to sceneErrorMessages.toJsonArray(),
            "name" to clickName,
            "tag" to tag
        )
        // The same ordering as in onEnterAdScene applies here.
        properties.putAll(basePageParams())
        properties.putAll(buildAdConfigParams(adType))

        // 上报到各平台
        sendEvent("ad_leave_scene", properties)
        // GarriNia receives both the raw lists and the merged property map, which already holds
        // their JSON forms.
        if (nexEnabled) NexAnalytics.trackAdLeaveScene(
            GarriNiaType.valueOf(adType.name),
            sceneName,
            sceneIds,
            sceneReady,
            sceneResult,
            sceneErrorIds,
            sceneErrorCodes,
            sceneErrorMessages,
            tag,
            clickName,
            properties
        )
    }

    // ======================= AdEventListener 实现 =======================

    /**
     * 各平台广播
     * CyreLio [CyreLioTracker.reportLoadBegin] / GarriNia [NexAnalytics.trackAdLoadBegin]，广告封装参数
     */
    override fun onAdLoadBegin(ad: IaaAdInfo) {
        // 广告封装参数
        val adParams = buildAdParams(ad, false)
        // 各平台广播
        if (cyreLioEnabled) CyreLioTracker.reportLoadBegin(
            ad.placementId,
            AdType.valueOf(ad.type.name),
            AdPlatform.valueOf(ad.platform.name),
            ad.seq,
            adParams,
            AdMediation.valueOf(ad.mediation.name),
            ad.adUnitId,
        )
        // Load begin passes no location to CyreLio but does pass ad.location to GarriNia.
        if (nexEnabled) NexAnalytics.trackAdLoadBegin(
            GarriNiaMediation.valueOf(ad.mediation.name),
            ad.adUnitId,
            ad.placementId,
            GarriNiaPlatform.valueOf(ad.platform.name),
            GarriNiaType.valueOf(ad.type.name),
            ad.location,
            ad.seq,
            adParams
        )
    }

    /**
     * 各平台广播
     * CyreLio [CyreLioTracker.reportToShow] / GarriNia [NexAnalytics.trackAdToShow]，广告封装参数
     */
    override fun onAdToShow(ad: IaaAdInfo) {
        // 广告封装参数
        val adParams = buildAdParams(ad, false)
        // 各平台广播
        if (cyreLioEnabled) CyreLioTracker.reportToShow(
            ad.placementId,
            AdType.valueOf(ad.type.name),
            AdPlatform.valueOf(ad.platform.name),
            ad.location,
            ad.seq,
            adParams,
            mediation = AdMediation.valueOf(ad.mediation.name),
            adUnitId = ad.adUnitId,
        )
        if (nexEnabled) NexAnalytics.trackAdToShow(
            GarriNiaMediation.valueOf(ad.mediation.name),
            ad.adUnitId,
            ad.placementId,
            GarriNiaPlatform.valueOf(ad.platform.name),
            GarriNiaType.valueOf(ad.type.name),
            ad.location,
            ad.seq,
            adParams
        )
    }

    /**
     * 广告收益
     *
     * 各平台广播
     * CyreLio [CyreLioTracker.reportPaid] / GarriNia [NexAnalytics.trackAdShowEnd]，广告封装参数（含转化参数）
     *
     * 其他逻辑
     * 在收益上报窗口期内上报 AppsFlyer、Google、Facebook 收益
     * 广告收益事件（首次展示事件 & 不同收益分层事件）
     */
    override fun onAdRevenue(ad: IaaAdInfo) {
        //IAA 渠道信息
        val adPlatform = ad.mediation.name
        // These locals are read once from the ad and reused by the AppsFlyer, CyreLio and GarriNia
        // reports below.
        val adPlatformType = ad.platform.name
        val adType = ad.type.name
        val revenue = ad.revenue
        val currency = ad.currency
        val adPrecision = ad.precision
        val adLevel = ad.level
        //SDK 初始至今时长
        val sdkInitTime = abs(AnalyticsStore.firstInitMillisCached - System.currentTimeMillis())
        // 广告封装参数
        val adParams = buildAdParams(ad, true)
        // 各平台广播
        if (cyreLioEnabled) CyreLioTracker.reportPaid(
            ad.placementId,
            AdType.valueOf(ad.type.name),
            AdPlatform.valueOf(ad.platform.name),
            ad.location,
            ad.seq,
            revenue,
            currency,
            adPrecision,
            adParams,
            mediation = AdMediation.valueOf(ad.mediation.name),
            adUnitId = ad.adUnitId
        )
        // trackAdShowEnd with true marks a shown ad with revenue; onAdShowFailed calls the same
        // method with false and error details.
        if (nexEnabled) NexAnalytics.trackAdShowEnd(
            GarriNiaMediation.valueOf(ad.mediation.name),
            ad.adUnitId,
            ad.placementId,
            GarriNiaPlatform.valueOf(ad.platform.name),
            GarriNiaType.valueOf(ad.type.name),
            ad.location,
            ad.seq,
            true,
            revenue,
            adPrecision,
            currency,
            properties = adParams,
        )
        // 上报 Google 收益 & 上报 Facebook 收益
        if (adPaidReportLimit.windowTime <= 0 || sdkInitTime <= adPaidReportLimit.windowTime * 1000) {
            //上报 AppsFlyer 收益
            logAppsFlyerEvent(
                "af_ad_view", hashMapOf<String, Any>(
                    "af_adrev_mediated_network_name" to adPlatform,
                    "af_adrev_ad_type" to adType,
                    "af_adrev_network_name" to adPlatformType,
                    "af_revenue" to revenue * adPaidReportLimit.afAdValueDiscount,
                    "af_currency" to currency,
                )
            )
            //上报 Google 收益
            reportGgAdRevenue(ad)
            //上报 Facebook 收益
            reportFbAdValue(ad)
            // The four revenue reports above run only when windowTime is 0 or less or when the
            // time since first init is within windowTime seconds. Example: windowTime 86400 allows
            // 86,400,000 ms. The purchase report runs after the ad-value report and keeps its own
            // sum.
            reportFbPurchase(ad)
        }
        // 广告收益事件（首次展示事件 & 不同收益分层事件）
        val adLevelUploadEvent = when (adLevel) {
            // A when used as a value over an enum must cover every constant, so a new IaaAdLevel
            // value needs its own branch here before this compiles.
            IaaAdLevel.IDLE -> "iaa_ad_impression_idle"
            IaaAdLevel.LOW -> "iaa_ad_impression_low"
            IaaAdLevel.MID -> "iaa_ad_impression_mid"
            IaaAdLevel.HIGH -> "iaa_ad_impression_high"
        }
        // sync = true sends only to Firebase, Facebook and AppsFlyer. The tier and
        // first-impression events never reach CyreLio.
        sendEvent(adLevelUploadEvent, sync = true)
        // Goes through the preset-name check and AnalyticsStore, so the first-impression event is
        // sent at most once per install, while the tier event above is sent on every paid
        // impression.
        trackEventOnce("iaa_first_ad_impression", sync = true)
    }

    /**
     * 广告加载失败
     *
     * 各平台广播
     * CyreLio [CyreLioTracker.reportLoadEnd] / GarriNia [NexAnalytics.trackAdLoadEnd]，广告封装参数
     */
    override fun onAdLoadFailed(ad: IaaAdInfo, error: IaaAdError) {
        // 广告封装参数
        val adParams = buildAdParams(ad, false)
        // 各平台广播
        if (cyreLioEnabled) CyreLioTracker.reportLoadEnd(
            ad.placementId,
            AdType.valueOf(ad.type.name),
            AdPlatform.valueOf(ad.platform.name),
            ad.loadDuration,
            false,
            ad.seq,
            error.code,
            error.message,
            adParams,
            AdMediation.valueOf(ad.mediation.name),
            ad.adUnitId
        )
        // Load failure and load success share reportLoadEnd and trackAdLoadEnd, told apart by the
        // false flag and the error code and message.
        if (nexEnabled) NexAnalytics.trackAdLoadEnd(
            GarriNiaMediation.valueOf(ad.mediation.name),
            ad.adUnitId,
            ad.placementId,
            GarriNiaPlatform.valueOf(ad.platform.name),
            GarriNiaType.valueOf(ad.type.name),
            ad.location,
            ad.seq,
            false,
            ad.loadDuration,
            error.code,
            error.message,
            adParams
        )
    }

    /**
     * 广告加载成功
     *
     * 各平台广播
     * CyreLio [CyreLioTracker.reportLoadEnd] / GarriNia [NexAnalytics.trackAdLoadEnd]，广告封装参数
     */
    override fun onAdLoaded(ad: IaaAdInfo) {
        // 广告封装参数
        val adParams = buildAdParams(ad, false)
        // 各平台广播
        if (cyreLioEnabled) CyreLioTracker.reportLoadEnd(
            ad.placementId,
            AdType.valueOf(ad.type.name),
            AdPlatform.valueOf(ad.platform.name),
            ad.loadDuration,
            true,
            ad.seq,
            properties = adParams,
            mediation = AdMediation.valueOf(ad.mediation.name),
            adUnitId = ad.adUnitId
        )
        // On success no error fields are passed, so named arguments skip them.
        if (nexEnabled) NexAnalytics.trackAdLoadEnd(
            GarriNiaMediation.valueOf(ad.mediation.name),
            ad.adUnitId,
            ad.placementId,
            GarriNiaPlatform.valueOf(ad.platform.name),
            GarriNiaType.valueOf(ad.type.name),
            ad.location,
            ad.seq,
            true,
            ad.loadDuration,
            properties = adParams
        )
    }

    /**
     * 广告展示失败
     *
     * 各平台广播
     * CyreLio [CyreLioTracker.reportShowFailed] / GarriNia [NexAnalytics.trackAdShowEnd]，广告封装参数
     */
    override fun onAdShowFailed(ad: IaaAdInfo, error: IaaAdError) {
        // 广告封装参数
        val adParams = buildAdParams(ad, false)
        // 各平台广播
        if (cyreLioEnabled) CyreLioTracker.reportShowFailed(
            ad.placementId,
            AdType.valueOf(ad.type.name),
            AdPlatform.valueOf(ad.platform.name),
            ad.location,
            ad.seq,
            error.code,
            error.message,
            adParams,
            mediation = AdMediation.valueOf(ad.mediation.name),
            adUnitId = ad.adUnitId
        )
        // Error code and message are named because the revenue and precision arguments used on the
        // paid path are left out here.
        if (nexEnabled) NexAnalytics.trackAdShowEnd(
            GarriNiaMediation.valueOf(ad.mediation.name),
            ad.adUnitId,
            ad.placementId,
            GarriNiaPlatform.valueOf(ad.platform.name),
            GarriNiaType.valueOf(ad.type.name),
            ad.location,
            ad.seq,
            false,
            errorCode = error.code,
            errorMessage = error.message,
            properties = adParams
        )
    }

    /**
     * 广告关闭
     *
     * 各平台广播
     * CyreLio [CyreLioTracker.reportClose] / GarriNia [NexAnalytics.trackAdClose]，广告封装参数
     */
    override fun onAdClosed(ad: IaaAdInfo) {
        // 广告封装参数
        val adParams = buildAdParams(ad, false)
        // 各平台广播
        if (cyreLioEnabled) CyreLioTracker.reportClose(
            ad.placementId,
            AdType.valueOf(ad.type.name),
            AdPlatform.valueOf(ad.platform.name),
            ad.location,
            ad.seq,
            adParams,
            mediation = AdMediation.valueOf(ad.mediation.name),
            adUnitId = ad.adUnitId
        )
        // Close goes only to the two trackers; the other back ends get nothing.
        if (nexEnabled) NexAnalytics.trackAdClose(
            GarriNiaMediation.valueOf(ad.mediation.name),
            ad.adUnitId,
            ad.placementId,
            GarriNiaPlatform.valueOf(ad.platform.name),
            GarriNiaType.valueOf(ad.type.name),
            ad.location,
            ad.seq,
            adParams
        )
    }

    /**
     * 广告点击
     *
     * 各平台广播
     * CyreLio [CyreLioTracker.reportClick] + [CyreLioTracker.reportClickConversion] / GarriNia [NexAnalytics.trackAdConversion]，
     * 广告封装参数（含转化参数）
     *
     * 其他逻辑
     * 向 Firebase、AppsFlyer、Facebook 上报 AdClick
     */
    override fun onAdClickedTracked(ad: IaaAdInfo) {
        // 广告封装参数
        val adData = buildAdParams(ad, true)
        // Both CyreLio calls get the same map, which includes the ad's conversion properties.
        if (cyreLioEnabled) {
            CyreLioTracker.reportClick(
                ad.placementId,
                AdType.valueOf(ad.type.name),
                AdPlatform.valueOf(ad.platform.name),
                ad.location,
                ad.seq,
                adData,
                mediation = AdMediation.valueOf(ad.mediation.name),
                adUnitId = ad.adUnitId
            )
            // The click and the conversion are two separate CyreLio reports for one click.
            CyreLioTracker.reportClickConversion(
                ad.placementId,
                AdType.valueOf(ad.type.name),
                AdPlatform.valueOf(ad.platform.name),
                ad.location,
                ad.seq,
                adData,
                mediation = AdMediation.valueOf(ad.mediation.name),
                adUnitId = ad.adUnitId
            )
        }

        // GarriNia gets the click only as a conversion, with the same parameters.
        if (nexEnabled) {
            NexAnalytics.trackAdConversion(
                GarriNiaMediation.valueOf(ad.mediation.name),
                ad.adUnitId,
                ad.placementId,
                GarriNiaPlatform.valueOf(ad.platform.name),
                GarriNiaType.valueOf(ad.type.name),
                ad.location,
                ad.seq,
                adData
            )
        }

        //Android 广告埋点
        logFirebaseEvent("AdClick", Bundle())
        // AdClick is sent with empty parameters to the AppsFlyer, Facebook and Firebase helpers,
        // each still subject to its own flag and the context.
        logAppsFlyerEvent("AdClick", mutableMapOf())
        logFacebookEvent("AdClick", Bundle())
    }

    /**
     * 广告奖励
     *
     * 各平台广播
     * CyreLio [CyreLioTracker.reportRewarded] + [CyreLioTracker.reportRewardedConversion] / GarriNia [NexAnalytics.trackAdRewarded]，
     * 广告封装参数（含转化参数）
     */
    override fun onAdRewarded(ad: IaaAdInfo) {
        // 广告封装参数
        val adData = buildAdParams(ad, true)
        // 各平台广播
        if (cyreLioEnabled) {
            // Like the click path, a reward sends one event and one conversion to CyreLio, both
            // with conversion properties.
            CyreLioTracker.reportRewarded(
                ad.placementId,
                AdType.valueOf(ad.type.name),
                AdPlatform.valueOf(ad.platform.name),
                ad.location,
                ad.seq,
                adData,
                mediation = AdMediation.valueOf(ad.mediation.name),
                adUnitId = ad.adUnitId
            )
            CyreLioTracker.reportRewardedConversion(
                ad.placementId,
                AdType.valueOf(ad.type.name),
                AdPlatform.valueOf(ad.platform.name),
                ad.location,
                ad.seq,
                adData,
                mediation = AdMediation.valueOf(ad.mediation.name),
                adUnitId = ad.adUnitId
            )
        }
        // GarriNia gets a single rewarded report with the same parameters.
        if (nexEnabled) NexAnalytics.trackAdRewarded(
            GarriNiaMediation.valueOf(ad.mediation.name),
            ad.adUnitId,
            ad.placementId,
            GarriNiaPlatform.valueOf(ad.platform.name),
            GarriNiaType.valueOf(ad.type.name),
            ad.location,
            ad.seq,
            adData
        )
    }

    /**
     * 广告完成
     *
     * 仅上报 CyreLio [CyreLioTracker.reportCompleted]，广告封装参数
     */
    override fun onAdCompleted(ad: IaaAdInfo) {
        // 广告封装参数
        val adData = buildAdParams(ad, false)
        // 各平台广播
        if (cyreLioEnabled) CyreLioTracker.reportCompleted(
            ad.placementId,
            AdType.valueOf(ad.type.name),
            AdPlatform.valueOf(ad.platform.name),
            ad.location,
            ad.seq,
            adData,
            mediation = AdMediation.valueOf(ad.mediation.name),
            adUnitId = ad.adUnitId
        )
    }

    /**
     * 生成广告事件公共属性（页面参数、广告配置参数、广告自定义属性，可选转化属性）
     */
    private fun buildAdParams(
        adInfo: IaaAdInfo, containsAdTrackData: Boolean
    ): MutableMap<String, Any?> {
        // Merge order is page parameters, config ids, the ad's own properties, then conversion
        // properties; later maps win, so ad properties can replace page_seq_id or any config id.
        val adParams = basePageParams()
        adParams.putAll(buildAdConfigParams(adInfo.type))
        adParams.putAll(adInfo.properties)
        // Only paid, click and reward callbacks pass true, so conversion properties appear on
        // those events alone.
        if (containsAdTrackData) adParams.putAll(adInfo.conversionProperties)
        return adParams
    }

    /**
     * 构建广告配置参数（各配置 id、referer_url、utm_source）
     */
    private fun buildAdConfigParams(adType: IaaAdType): Map<String, Any?> {
        // Each id falls back to "" when there is no provider, no such config or no "id" entry.
        val adConfigId = RemoteConfigHolder.provider
            ?.getAdTypeConfig(adType)?.get("id")
            ?: ""
        val preloadAdmobConfigId = RemoteConfigHolder.provider
            ?.getMapConfig("__preload_admob_config")?.get("id")
            ?: ""
        val cacheAdmobConfigId = RemoteConfigHolder.provider
            ?.getMapConfig("__cache_admob_config")
            ?.get("id") ?: ""
        val adPaidReportLimitId = RemoteConfigHolder.provider
            ?.getMapConfig("__ad_paid_report_limit")
            ?.get("id") ?: ""
        val nativeAdGlobalStyleId = RemoteConfigHolder.provider
            ?.getMapConfig("__native_ad_global_style")
            ?.get("id") ?: ""
        // referrerUrl and utmSource are read now; on a first launch they stay "" until the
        // referrer callback has filled them.
        return mapOf(
            "ad_config_id" to adConfigId,
            "preload_admob_config_id" to preloadAdmobConfigId,
            "cache_admob_config_id" to cacheAdmobConfigId,
            "ad_paid_report_limit_id" to adPaidReportLimitId,
            "native_ad_global_style_id" to nativeAdGlobalStyleId,
            "referer_url" to referrerUrl,
            "utm_source" to utmSource,
        )
    }

    /** 读取 Google Play 安装来源并解析 UTM source */
    private fun fetchInstallReferrer(context: Context) {
        // 优先使用本地持久化的 referer，避免每次冷启动重新请求
        val stored = AnalyticsStore.installRefererUrl
        // Only a non-empty stored referrer skips the request, so an empty answer is requested
        // again on the next launch.
        if (stored.isNotEmpty()) {
            referrerUrl = stored
            utmSource = referrerUrl.extractUtmSource()
            return
        }
        // The connection is asynchronous; initialize goes on while the answer is pending.
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Any other response code leaves referrerUrl and utmSource as they were and stores
                // nothing.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        // 获取安装来源
                        referrerUrl = referrerClient.installReferrer?.installReferrer ?: ""
                        // 获取 UTM source
                        utmSource = referrerUrl.extractUtmSource()
                        // 持久化，后续冷启动直接复用
                        AnalyticsStore.installRefererUrl = referrerUrl
                    } catch (e: RemoteException) {
                        // A RemoteException leaves referrerUrl as it was.
                        e.printStackTrace()
                    }
                }
                // The connection is ended whatever the answer, so the service is not left bound.
                referrerClient.endConnection()
            }

            // A disconnect is ignored with no retry; a referrer not read by then is asked for
            // again only on a later launch.
            override fun onInstallReferrerServiceDisconnected() {}
        })
    }
}
