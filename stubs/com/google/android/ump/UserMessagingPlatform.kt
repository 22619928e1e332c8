// Stand-in for the User Messaging Platform (not served here): no consent service runs, so every update and form fails.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {
    private const val INTERNAL_ERROR = 1
    private val mainHandler = Handler(Looper.getMainLooper())
    private val consentInformation = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    /** No form can be loaded without the service; the listener hears why, on the main thread. */
    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        mainHandler.post { listener.onConsentFormDismissed(FormError(INTERNAL_ERROR, "No consent service.")) }
    }

    internal fun post(block: () -> Unit) {
        mainHandler.post(block)
    }
}

/** Consent is never obtained here, so ads may not be requested on its account. */
class ConsentInformation internal constructor() {
    fun requestConsentInfoUpdate(
        activity: Activity,
        parameters: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        // This stub ignores the parameters and fails every update, while the real SDK asks the
        // consent service.
        UserMessagingPlatform.post { onFailure.onConsentInfoUpdateFailure(FormError(FormError.NETWORK_ERROR, "No consent service.")) }
    }

    /**
     * Always false in this stub, while the real method returns true once consent is obtained or is
     * not required.
     */
    fun canRequestAds(): Boolean = false

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }
}

class FormError(val errorCode: Int, val message: String) {
    companion object {
        const val NETWORK_ERROR = 2
    }
}

class ConsentForm private constructor() {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }
}

class ConsentRequestParameters private constructor(val consentDebugSettings: ConsentDebugSettings?) {
    class Builder {
        private var debugSettings: ConsentDebugSettings? = null

        fun setConsentDebugSettings(settings: ConsentDebugSettings): Builder = apply { debugSettings = settings }

        fun build() = ConsentRequestParameters(debugSettings)
    }
}

class ConsentDebugSettings private constructor(val debugGeography: Int, val testDeviceHashedIds: List<String>) {
    object DebugGeography {
        const val DEBUG_GEOGRAPHY_EEA = 1
    }

    class Builder(context: Context) {
        private var geography = 0
        private val testDeviceIds = mutableListOf<String>()

        fun setDebugGeography(geography: Int): Builder = apply { this.geography = geography }

        fun addTestDeviceHashedId(id: String): Builder = apply { testDeviceIds += id }

        fun build() = ConsentDebugSettings(geography, testDeviceIds.toList())
    }
}
