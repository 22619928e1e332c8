package com.solralin.analytics.other

import ads.analytics.AdAnalytics
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object AnalyticsStore {

    /**
     * Read once at object init. If appContext is null then, getters return defaults and setters do
     * nothing for the whole process.
     */
    private var prefs: SharedPreferences? = AdAnalytics.appContext?.getSharedPreferences("iaa_analytics", Context.MODE_PRIVATE)

    /**
     * Lưu lastAppsflyerUid mới nhất
     */
    var lastAppsflyerUid: String
        get() = prefs?.getString("last_appsflyer_uid", "") ?: ""
        set(appsFlyerUID) = prefs?.edit { putString("last_appsflyer_uid", appsFlyerUID) } ?: Unit

    /**
     * Lưu last firebase id
     */
    var lastFirebaseId: String
        get() = prefs?.getString("last_firebase_id", "") ?: ""
        set(firebaseId) = prefs?.edit { putString("last_firebase_id", firebaseId) } ?: Unit

    /**
     * Lưu installReferrerUrl
     */
    var installRefererUrl: String
        get() = prefs?.getString("install_referer_url", "") ?: ""
        set(url) = prefs?.edit { putString("install_referer_url", url) } ?: Unit

    /**
     * Lưu tập các event đã được kích hoạt
     */
    private var triggeredEvents: MutableSet<String>
        get() = prefs?.getStringSet("triggered_events", mutableSetOf()) ?: mutableSetOf()
        set(value) {
            // Replaces the stored set. Pass a new set, not the one getStringSet returned.
            prefs?.edit { putStringSet("triggered_events", value) }
        }

    /**
     * Kiểm tra event có được kích hoạt chưa
     */
    fun isEventTriggered(eventName: String): Boolean = triggeredEvents.contains(eventName)

    /**
     * Thêm event đã được kích hoạt vào store
     */
    fun addTriggeredEvent(eventName: String) {
        // Sao chép tập: không được sửa trực tiếp tập do getStringSet trả về
        val events = LinkedHashSet(triggeredEvents)
        events.add(eventName)
        triggeredEvents = events
    }

    /**
     * Tổng AD_VALUE (gg_ad_value_sum)
     */
    private class GgValueSumType : TypeToken<HashMap<String, Double>>()

    /**
     * Each read builds a fresh map. Changing it stores nothing until it is assigned back.
     */
    var ggAdValueSum: HashMap<String, Double>
        get() = try {
            /**
             * A missing or empty key makes fromJson return null. The !! then throws and the catch
             * yields an empty map. Malformed JSON also yields an empty map.
             */
            Gson().fromJson<HashMap<String, Double>>(
                prefs?.getString("gg_ad_value_sum", ""),
                GgValueSumType().type
            )!!
        } catch (e: Exception) {
            HashMap()
        }
        set(data) {
            try {
                // commit = false saves with apply, asynchronously. Any exception is swallowed, so
                // a failed save is lost without notice.
                prefs?.edit(commit = false) {
                    putString("gg_ad_value_sum", Gson().toJson(data))
                }
            } catch (e: Exception) {
            }
        }

    /**
     * Tổng FB AD_VALUE (fb_ad_value_sum)
     */
    private class FbValueSumType : TypeToken<HashMap<String, Double>>()

    var fbAdValueSum: HashMap<String, Double>
        get() = try {
            /**
             * Same fallback as ggAdValueSum: an empty map on missing or unreadable data.
             */
            Gson().fromJson<HashMap<String, Double>>(
                prefs?.getString("fb_ad_value_sum", ""),
                FbValueSumType().type
            )!!
        } catch (e: Exception) {
            HashMap()
        }
        set(data) {
            try {
                prefs?.edit(commit = false) {
                    putString("fb_ad_value_sum", Gson().toJson(data))
                }
            } catch (e: Exception) {
            }
        }

    /**
     * Tổng FB AD_PURCHASE (fb_ad_purchase_sum)
     */
    private class PurchaseSumType : TypeToken<HashMap<String, Double>>()

    var fbAdPurchaseSum: HashMap<String, Double>
        get() = try {
            /**
             * Same fallback as ggAdValueSum: an empty map on missing or unreadable data.
             */
            Gson().fromJson<HashMap<String, Double>>(
                prefs?.getString("fb_ad_purchase_sum", ""),
                PurchaseSumType().type
            )!!
        } catch (e: Exception) {
            HashMap()
        }
        set(data) {
            try {
                prefs?.edit(commit = false) {
                    putString("fb_ad_purchase_sum", Gson().toJson(data))
                }
            } catch (e: Exception) {
            }
        }

    /**
     * Lưu thời gian lần đầu tiên app được init
     */
    var firstInitMillis: Long
        get() = prefs?.getLong("first_init_millis", 0L) ?: 0L
        set(value) = prefs?.edit { putLong("first_init_millis", value) } ?: Unit

    // Giá trị firstInitMillis đọc một lần ở lần truy cập đầu tiên
    private val firstInitMillisLazy = lazy { firstInitMillis }
    /**
     * Fixed at first access. A later write to firstInitMillis is not seen here, and it is 0 if
     * unset at that moment.
     */
    val firstInitMillisCached: Long get() = firstInitMillisLazy.value
}
