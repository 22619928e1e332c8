package cloud.garrinia.analytics.other

import android.os.SystemClock
import cloud.garrinia.analytics.core.PropertyManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import config.AppContextProvider as SdkInfo
import kotlin.math.abs

/**
 * 事件时间校正器。
 * <p>
 * 负责根据系统时钟校准，将本地事件的时间戳修正为实际时间，并对事件对象做如下处理：
 * <ul>
 *   <li>插入公共属性</li>
 *   <li>时间校正与赋值</li>
 *   <li>签名生成与写入</li>
 *   <li>身份标识 nexId 的写入</li>
 *   <li>过滤无效时间戳的事件</li>
 * </ul>
 * 校正流程分为两类：
 * <ul>
 *   <li>带设备时间与会话 id 的 timed 事件：同一进程内直接用 elapsedRealtime 差值校正；
 *   其他进程的事件仅在系统时钟差值与 elapsedRealtime 差值一致时用 elapsedRealtime 差值校正，否则保留设备时间</li>
 *   <li>仅有 elapsedRealtime 的 elapsed 事件：用 elapsedRealtime 差值校正</li>
 * </ul>
 * <p>
 * 非 elapsed/timed 事件将原样保留。
 */
object EventTimeCorrector {
    /**
     * 处理临时插入的公共属性。
     * <ul>
     *   <li>检查 event 是否有 "tempExtraDelayInsertCommon" 字段</li>
     *   <li>如果为 true，移除该字段</li>
     *   <li>如果事件类型为 track，将公共属性添加到事件中</li>
     * </ul>
     *
     * @param event 原始事件 JSONObject。
     * @return 处理后的事件 JSONObject。
     */
    private fun applyCommonProps(event: JSONObject): JSONObject {
        // The flag is removed whatever the event type, so common properties are added at most once
        // per event.
        if (event.optBoolean("tempExtraDelayInsertCommon", false)) {
            event.remove("tempExtraDelayInsertCommon")

            val body = event.optJSONObject("body")
            if (body != null) {
                val eventType = body.optString("eventType", "")
                if (eventType == "track") {
                    CommonProps.addCommonProperties(body)
                }
            }
        }

        return event
    }

    /**
     * 处理 timed 类事件的时间校正（有系统时钟）。
     * <ul>
     *   <li>sessionId 与当前进程一致时，用 elapsedRealtime 差值校正</li>
     *   <li>否则仅在系统时钟差值与 elapsedRealtime 差值一致时校正，不一致且系统时间不可信时标记 timeTrusted 为 false</li>
     *   <li>生成签名并写入 body</li>
     * </ul>
     *
     * @param event 原始事件 JSONObject。
     * @return 校正后的事件 JSONObject。无法修正时返回 null。
     */
    private fun correctTimedEvent(event: JSONObject): JSONObject? {
        var timeDevice = event.optLong("timeDevice", 0L)
        val sessionId = event.optString("timeSessionId")

        // A missing device time or session id drops the event, because the caller skips null
        // results.
        if (timeDevice == 0L || sessionId == null || sessionId.isEmpty()) {
            return null
        }

        val common = event.optJSONObject("body")
        if (common == null) {
            return null
        }

        val elapsedTime = common.optLong("eventTime", 0L)
        val eventName = common.optString("eventName")
        val eventSyn = common.optString("eventSyn")
        val timeCalibrated = event.optBoolean("timeCalibrated")

        // An already calibrated eventTime is kept and only re-signed. The sign string ends with
        // the final eventTime, so it must be built after that value is settled.
        if (timeCalibrated) {
            val sign = SignatureHelper.sign(SdkInfo.signSecret() + eventName + eventSyn + elapsedTime)

            common.put("eventTime", elapsedTime)
            common.put("sign", sign)
            return common
        }

        val verifyTime = TimeCalibration.getVerifyTime()
        val verifyElapsedBase = TimeCalibration.getVerifyElapsedBase()
        // Positive when the event happened before calibration, in elapsedRealtime terms.
        val elapsedGap = verifyElapsedBase - elapsedTime

        if (verifyTime == 0L || verifyElapsedBase == 0L) {
            return null
        }

        // Same process, same boot: the elapsed clock is continuous, so it converts directly.
        // Example: eventTime 4,000, base 10,000, verifyTime 1,000,000 → 994,000.
        if (sessionId == TimeCalibration.getProcessId()) {
            timeDevice = elapsedTime - verifyElapsedBase + verifyTime
            val sign = SignatureHelper.sign(SdkInfo.signSecret() + eventName + eventSyn + timeDevice)
            common.put("eventTime", timeDevice)
            common.put("sign", sign)
            return common
        }

        // Positive when the event's device time is earlier than the wall clock at calibration.
        val systemClockGap = TimeCalibration.getVerifyWallClock() - timeDevice

        // Both branches apply the same correction when the two gaps agree in sign and differ by
        // under 5 minutes. Example: elapsedGap 6,000 and systemClockGap 5,500 agree. Only an
        // untrusted clock with disagreeing gaps is marked timeTrusted false; otherwise timeDevice
        // is kept unmarked.
        if (TimeCalibration.isTimeTrusted()) {
            if (elapsedGap * systemClockGap > 0 && abs((elapsedGap - systemClockGap).toDouble()) < 5 * 60 * 1000) {
                timeDevice = elapsedTime - verifyElapsedBase + verifyTime
            }
        } else {
            if (elapsedGap * systemClockGap > 0 && abs((elapsedGap - systemClockGap).toDouble()) < 5 * 60 * 1000) {
                timeDevice = elapsedTime - verifyElapsedBase + verifyTime
            } else {
                common.put("timeTrusted", false)
            }
        }

        // The body, not the wrapper event, is returned, so timed and elapsed events leave this
        // class as bare bodies.
        val sign = SignatureHelper.sign(SdkInfo.signSecret() + eventName + eventSyn + timeDevice)
        common.put("eventTime", timeDevice)
        common.put("sign", sign)

        return common
    }

    /**
     * 处理 elapsed 类事件的时间校正（仅有 elapsedRealtime）。
     * <p>
     * - 根据 elapsedRealtime 和校准基准计算真实时间并写入。<br>
     * - 生成签名，写入 body。<br>
     * - 缺失必要参数时返回 null。
     *
     * @param event 原始事件 JSONObject。
     * @return 校正后的事件 JSONObject。无法修正时返回 null。
     */
    private fun correctElapsedEvent(event: JSONObject): JSONObject? {
        val common = event.optJSONObject("body")
        if (common == null) {
            return null
        }

        // If eventTime is missing, the current elapsedRealtime is used, which places the event at
        // processing time.
        val eventTime = common.optLong("eventTime", SystemClock.elapsedRealtime())
        val timeCalibrated = event.optBoolean("timeCalibrated")

        val eventName = common.optString("eventName")
        val eventSyn = common.optString("eventSyn")

        if (timeCalibrated) {
            val sign = SignatureHelper.sign(SdkInfo.signSecret() + eventName + eventSyn + eventTime)

            common.put("eventTime", eventTime)
            common.put("sign", sign)
            return common
        }

        val verifyTime = TimeCalibration.getVerifyTime()
        val verifyElapsedBase = TimeCalibration.getVerifyElapsedBase()

        // Without a calibration the event is dropped rather than sent with a raw elapsed value.
        if (verifyTime == 0L || verifyElapsedBase == 0L) {
            return null
        }

        val realEventTime = eventTime - verifyElapsedBase + verifyTime
        val sign = SignatureHelper.sign(SdkInfo.signSecret() + eventName + eventSyn + realEventTime)

        common.put("eventTime", realEventTime)
        common.put("sign", sign)

        return common
    }

    /**
     * 将 nexId 作为参数添加到事件中。
     * <p>
     * 通过 {@link PropertyManager#getNexId()} 获取 nexId。<br>
     * 含 timeCalibrated 与 body 字段的事件，nexId 写到 body 字段；<br>
     * 其他类型事件，nexId 写到顶层。<br>
     * 若 nexId 为空则返回 null；已存在同名参数则不覆盖。
     *
     * @param event 原始事件 JSONObject。
     * @return 处理后的事件 JSONObject；异常时返回 null。
     */
    private fun attachNexId(event: JSONObject): JSONObject? {
        try {
            val nexId = PropertyManager.getNexId()
            // An empty nexId drops every event in the batch.
            if (nexId.isEmpty()) {
                return null
            }

            // Wrapped events get nexId inside body because only body is returned after correction.
            // An existing nexId is never overwritten.
            val out = if (isCalibrated(event)) event.optJSONObject("body") else event

            if (out != null) {
                val existing = out.optString("nexId")
                if (existing.isEmpty()) {
                    out.put("nexId", nexId)
                }
                return event
            }
        } catch (_: JSONException) {
        }

        return null
    }

    /**
     * 执行时间戳校正，区分 timed/elapsed 事件并分别处理。
     * <p>
     *   <ul>
     *     <li>有系统时钟时走 correctTimedEvent</li>
     *     <li>仅 elapsedRealtime 时走 correctElapsedEvent</li>
     *     <li>其他情况直接透传原事件</li>
     *   </ul>
     */
    private fun correctEvent(event: JSONObject): JSONObject? {
        try {
            // Timed events also satisfy isCalibrated, so this check must come first.
            if (hasDeviceTiming(event)) {
                return correctTimedEvent(event)
            }

            if (isCalibrated(event)) {
                return correctElapsedEvent(event)
            }

            // Events without the timeCalibrated and body markers pass through whole.
            return event
        } catch (_: JSONException) {
            return null
        }
    }

    /**
     * 判断事件是否为 elapsed 事件（仅有 elapsedRealtime）。
     *
     * @param event 事件 JSONObject。
     * @return true 为 elapsed 事件，否则 false。
     */
    private fun isCalibrated(event: JSONObject): Boolean {
        return event.has("timeCalibrated") && event.has("body")
    }

    /**
     * 判断事件是否为 timed 事件（有系统时钟）。
     *
     * @param event 事件 JSONObject。
     * @return true 为 timed 事件，否则 false。
     */
    private fun hasDeviceTiming(event: JSONObject): Boolean {
        return event.has("timeCalibrated") &&   // 是否有校准标记
                event.has("body") &&            // 是否有事件体
                event.has("timeDevice") &&      // 是否有系统时钟戳
                event.has("timeSessionId")      // 是否有创建时所在会话id
    }

    /**
     * 对事件列表进行时间校正，并回调处理结果。
     * <p>
     * 对输入的 JSON 字符串（事件数组），逐条解析并插入公共属性、写入 nexId、校正时间、生成签名并写入 body。<br>
     * 具体流程：
     * <ol>
     *   <li>遍历事件，插入公共属性</li>
     *   <li>写入 nexId</li>
     *   <li>调用 correctEvent 进行时间校正和签名</li>
     *   <li>校正后事件加入结果数组</li>
     * </ol>
     * 若输入数据因格式等原因导致异常，则回调空字符串。
     *
     * @param data          需要处理的原始事件数据（JSON 数组字符串）。
     * @param correctFinish 校正完成后回调，参数为处理后的数据（JSON 字符串形式）。
     */
    fun correctEvents(
        data: String,
        correctFinish: (String) -> Unit
    ) {
        try {
            val eventArray = JSONArray(data)
            val out = JSONArray()

            for (i in 0..<eventArray.length()) {
                // getJSONObject throws on a non-object element, which ends the whole batch with an
                // empty-string callback.
                val rawEvent = eventArray.getJSONObject(i) ?: continue
                // Common properties go in before correction, so they are part of the body that
                // gets returned.
                val event = applyCommonProps(rawEvent)
                val eventWithNexId = attachNexId(event) ?: continue
                val corrected = correctEvent(eventWithNexId) ?: continue
                out.put(corrected)
            }

            val correctData = out.toString()
            correctFinish.invoke(correctData)
        } catch (_: JSONException) {
            correctFinish.invoke("")
        }
    }
}
