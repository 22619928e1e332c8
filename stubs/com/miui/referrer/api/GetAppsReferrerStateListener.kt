// Stand-in for the Xiaomi GetApps referrer API (not served): the listener type AppsFlyer names; without its client AppsFlyer skips that referrer.
package com.miui.referrer.api

interface GetAppsReferrerStateListener {
    fun onGetAppsReferrerSetupFinished(responseCode: Int)

    fun onGetAppsServiceDisconnected()
}
