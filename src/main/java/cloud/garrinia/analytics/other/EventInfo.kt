/*
 * Collects device, app and SDK details into the property maps held by AnalyticsStorage, and checks
 * property keys and payloads before they are accepted. fillInfo writes each detail twice: once
 * under a plain key in the user properties and once under an "active"-prefixed key in the active
 * properties. getEventInfo suspends while it waits for account and nexId lookups, then stamps them
 * onto the event properties. userAgent is shared state: it is filled by setUserAgent and read by
 * fillInfo, so setUserAgent should run first. isValidKey and isValidPayload share one name
 * pattern.
 */
package cloud.garrinia.analytics.other

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import cloud.garrinia.analytics.core.AnalyticsStorage
import cloud.garrinia.analytics.data.EventDataAdapter
import config.AppContextProvider as SdkInfo
import java.util.Date
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object EventInfo {
    /**
     * Requires a letter first, then up to 49 letters, digits, "_" or "#", so names are 1 to 50
     * characters; "a_1#" passes, while "1a" and a 51-character name fail because matches() tests
     * the whole string.
     */
    private val validNamePattern: Pattern =
        Pattern.compile("^[a-zA-Z][a-zA-Z\\d_#]{0,49}", Pattern.CASE_INSENSITIVE)
    /**
     * Stays empty until setUserAgent runs; fillInfo copies whatever it holds at call time.
     */
    private var userAgent = ""


    private fun isReservedName(key: String): Boolean {
        return false
    }

    /**
     * 填充用户属性、活跃属性
     * @param context Application
     */
    @Throws(JSONException::class)
    fun fillInfo(context: Context) {
        val storage = AnalyticsStorage.getInstance(context)
        val props = storage.getActiveProps()
        val userProps = storage.getUserProps()
        // Carries each value out of also so the same object lands in both maps.
        var value: Any?
        props["activeBundleId"] = ProcessUtil.getProcessName(context)
        // Country and network codes are written only when non-empty, so stale entries from an
        // earlier call are left in place rather than blanked.
        DeviceInfo.getMobileCountryCode(context).takeIf { it.isNotEmpty() }?.let {
            userProps["mcc"] = it.also { value = it }
            props["activeMcc"] = value
        }
        DeviceInfo.getMobileNetworkCode(context).takeIf { it.isNotEmpty() }?.let {
            userProps["mnc"] = it.also { value = it }
            props["activeMnc"] = value
        }
        DeviceInfo.getCountryCode(context).takeIf { it.isNotEmpty() }?.let {
            userProps["osCountryCode"] = it.also { value = it }
            props["activeOsCountryCode"] = value
        }
        DeviceInfo.getLanguage().let {
            userProps["osLangCode"] = it.also { value = it }
            props["activeOsLangCode"] = value
        }
        // Only the active map gets the user agent; it is read from the cached field, not fetched
        // here.
        props["activeUserAgent"] = userAgent
        AppVersionInfo.getVersionCode(context).let {
            userProps["appVersionCode"] = it.also { value = it }
            props["activeAppVersionCode"] = value
        }
        AppVersionInfo.getVersionName(context).let {
            userProps["appVersionName"] = it.also { value = it }
            props["activeAppVersionName"] = value
        }
        SdkInfo.getSdkType().let {
            userProps["sdkType"] = it.also { value = it }
            props["activeSdkType"] = value
        }
        SdkInfo.getSdkVersionName().let {
            userProps["sdkVersionName"] = it.also { value = it }
            props["activeSdkVersionName"] = value
        }


        "Android".let {
            userProps["os"] = it.also { value = it }
            props["activeOs"] = value
        }
        DeviceInfo.getOsVersion().let {
            userProps["osVersionName"] = it.also { value = it }
            props["activeOsVersionName"] = value
        }
        Build.VERSION.SDK_INT.let {
            userProps["osVersionCode"] = it.also { value = it }
            props["activeOsVersionCode"] = value
        }
        DeviceInfo.getManufacturer().let {
            userProps["deviceManufacturer"] = it.also { value = it }
            props["activeDeviceManufacturer"] = value
        }
        DeviceInfo.getBrand().let {
            userProps["deviceBrand"] = it.also { value = it }
            props["activeDeviceBrand"] = value
        }
        Build.DEVICE.let {
            userProps["buildDevice"] = it.also { value = it }
            props["activeBuildDevice"] = value
        }
        DeviceInfo.getModel().let {
            userProps["deviceModel"] = it.also { value = it }
            props["activeDeviceModel"] = value
        }

        // The returned array holds width at index 0 and height at index 1.
        DeviceInfo.getScreenSize(context).let {
            userProps["screenWidth"] = it[0]
            props["activeScreenWidth"] = it[0]
            userProps["screenHeight"] = it[1]
            props["activeScreenHeight"] = it[1]
        }

        NetworkInfo.getNetworkType(context.applicationContext as Application).let {
            userProps["networkType"] = it.also { value = it }
            props["activeNetworkType"] = value
        }

        EmulatorDetector.isEmulator.let {
            userProps["simulator"] = it.also { value = it }
            props["activeSimulator"] = value
        }

        // Stored only in the user properties; it is the offset of the current time, computed with
        // a null second argument.
        userProps["zoneOffset"] = Date().time.let { DateJsonConverter.getOffsetHours(it, null) }

        // Memory and storage figures go only to the active properties, with no user-property twin.
        props["activeMemoryUsed"] = DeviceMetrics.getMemory(context)
        props["activeStorageUsed"] = DeviceMetrics.getStorageInfo(context, false)
    }

    /**
     * 填充事件
     * @param context Application
     */
    suspend fun getEventInfo(context: Context) {
        val storage = AnalyticsStorage.getInstance(context)
        val props = storage.getEventProps()
        // Suspends until the account id is available; the await order means nexId is not requested
        // until this finishes.
        val acid = EventDataAdapter.getAccountId().await()
        props["acid"] = acid
        storage.getEventProps()["bundleId"] = ProcessUtil.getProcessName(context)
        storage.getEventProps().let {
            it["appId"] = SdkInfo.appId
            // Only ever sets debug to true; a false value is never written, so an earlier true
            // entry persists.
            if (SdkInfo.isDebug()) {
                storage.getEventProps()["debug"] = true
            }
        }
        val nexId = EventDataAdapter.getNexId().await()
        // An empty nexId is skipped, leaving any earlier value in the map.
        if (nexId.isNotEmpty()) {
            storage.getEventProps()["nexId"] = nexId
        }
    }

    /**
     * Returns a fresh map on each call, filled through storage.putInto rather than written into
     * the shared storage maps.
     */
    fun getLatestVersionInfo(context: Context): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>()
        val storage = AnalyticsStorage.getInstance(context)
        storage.putInto(map, "latestDebug", SdkInfo.isDebug())
        storage.putInto(map, "latestAppVersionName", AppVersionInfo.getVersionName(context))
        storage.putInto(map, "latestAppVersionCode", AppVersionInfo.getVersionCode(context))
        return map
    }

    /**
     * 填充userAgent
     * @param context Application
     */
    fun setUserAgent(context: Context) {
        userAgent = DeviceInfo.getUserAgent(context)
    }

    /**
     * 校验是否符合keyword要求
     */
    fun isValidKey(key: String?): Boolean {
        //必须以字母开头且只能包含字母数字和_#
        if (key == null || key.isEmpty() || TextUtils.isEmpty(key)) {
            return false
        }
        if (isReservedName(key)) {
            return false
        }
        // A null or empty key has already returned false above, so the matcher always sees at
        // least one character.
        val keyPattern = validNamePattern.matcher(key)
        return keyPattern.matches()
    }

    /**
     * 验证jsonobject是否符合要求
     * @param properties json
     * @return true or false
     */
    fun isValidPayload(properties: JSONObject?): Boolean {
        // A null payload counts as valid, and so does an object with no keys, since the loop never
        // runs.
        if (properties == null) {
            return true
        }
        val iter: Iterator<String> = properties.keys()
        while (iter.hasNext()) {
            val key = iter.next()
            if (TextUtils.isEmpty(key)) {
                return false
            }
            if (isReservedName(key)) {
                return false
            }
            val keyPattern = validNamePattern.matcher(key)
            if (!keyPattern.matches()) {
                return false
            }
            try {
                // Property lookup can throw JSONException, which the catch below turns into a
                // rejection.
                val value = properties[key]
                if (value is String ||
                    value is Number ||
                    value is Boolean ||
                    value is Date ||
                    value is JSONArray ||
                    value is JSONObject ||
                    value.equals(null)
                ) {
                    if (value is Number) {
                        val doubleValue = value.toDouble()
                        // Bounds any number by magnitude: 5.0E12 passes, while 1.0E13 or -1.0E13
                        // makes the whole payload invalid.
                        if (doubleValue > 9.999999999999998E12 || doubleValue < -9.999999999999998E12) {
                            return false
                        }
                    }
                    continue
                }
                // Any other value type, such as a plain Kotlin collection, rejects the payload.
                return false
            } catch (exception: JSONException) {
                return false
            }
        }
        return true
    }
}
