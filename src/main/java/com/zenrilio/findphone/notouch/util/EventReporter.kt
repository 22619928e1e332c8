/*
 * Thin wrappers that turn app actions into AdAnalytics calls: notification shows or clicks, click
 * events, the sign status, JSON properties and events, page starts and feedback. Each call sends
 * at most one event and one property, and several methods silently drop input that is null or
 * empty.
 */
package com.zenrilio.findphone.notouch.util

import ads.analytics.AdAnalytics
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

object EventReporter {

    fun reportNotification(strNotify: String, isImpress: Boolean) {
        // isImpress chooses between a show and a click; sendNotification below does the same.
        if (isImpress) {
            AdAnalytics.trackNotificationShow(strNotify)
        } else {
            AdAnalytics.trackNotificationClick(strNotify)
        }
    }

    fun reportEvent(event: String?, properties: String?) {
        // Both values must be non-empty, otherwise nothing is sent.
        if (!event.isNullOrEmpty() && !properties.isNullOrEmpty()) {
            AdAnalytics.trackWidgetClick(event, properties)
        }
    }

    fun reportResource(context: Context, event: String?, resId: Int) {
        // Sends the resource's entry name, so an id declared as btn_start is reported as
        // btn_start; an unknown id makes getResourceEntryName throw.
        reportEvent(event, context.resources.getResourceEntryName(resId))
    }

    fun reportSign(status: Int) {
        val params = HashMap<String, String?>()
        params["sign"] = status.toString()
        AdAnalytics.trackEvent("sign", params)
    }

    fun reportKeyValue(key1: String, value1: String) {
        val json = JSONObject().put(key1, value1)
        AdAnalytics.sendJsonProperty(json)
    }

    fun reportKeyValuePairs(key1: String, value1: String, key2: String, value2: String) {
        val json = JSONObject().put(key1, value1).put(key2, value2)
        AdAnalytics.sendJsonProperty(json)
    }

    fun getModeName(mode: Int): String {
        // Any value outside 1 to 4, including 0, is reported as Clap.
        return when (mode) {
            2 -> "Pocket"
            3 -> "Posscode"
            4 -> "Charger"
            1 -> "Touch"
            else -> "Clap"
        }
    }


    fun reportSource(context: Context, source: String?) {
        if (source == null) return
        AdAnalytics.trackPageStart(source)
    }

    fun sendNotification(strNotify: String, isImpress: Boolean) {
        if (isImpress) {
            AdAnalytics.trackNotificationShow(strNotify)
        } else {
            AdAnalytics.trackNotificationClick(strNotify)
        }
    }

    fun submitFeedback(rate: Int, feedback: String?) {
        // Blank feedback sends nothing, not even the rating; otherwise the rating goes out as a
        // property and the text as a one-element array inside an event.
        if (feedback.isNullOrBlank()) return
        val jsonProperty = JSONObject().put("ratingScore", rate)
        val jsonEvent = JSONObject().put("feedback", JSONArray().put(feedback))

        AdAnalytics.sendJsonProperty(jsonProperty)
        AdAnalytics.sendJsonEvent(jsonEvent)
    }


}
