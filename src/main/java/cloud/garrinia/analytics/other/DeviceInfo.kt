/*
 * Collects device facts from Android APIs (Build fields, Settings, TelephonyManager,
 * WindowManager, locales, WebSettings) and returns them as strings or a width and height pair.
 * Many readers catch exceptions and fall back to an empty string, "UNKNOWN" or a second source;
 * the country and operator-code readers do not. Private helpers pick the primary system locale and
 * map the display rotation back to the display's natural orientation for getScreenSize.
 */
package cloud.garrinia.analytics.other

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Surface
import android.view.WindowManager
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import java.util.Locale

/**
 * Reads device, locale, screen and telephony details.
 */
@Suppress("SpellCheckingInspection")
internal object DeviceInfo {
    /**
     * Canonical spellings for getManufacturer: a manufacturer equal to one of these, ignoring
     * case, is reported in exactly this case.
     */
    private val specialBrands = object : ArrayList<String>() {
        init {
            add("HUAWEI")
            add("OPPO")
            add("vivo")
        }
    }

    @Suppress("DEPRECATION")
    private fun getPrimaryLocale(): Locale? {
        // Takes the first locale of the system configuration; any exception falls back to the
        // process default locale.
        return try {
            ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
        } catch (e: Exception) {
            Locale.getDefault()
        }
    }

    /**
     * Gives height in the natural orientation: ROTATION_0 and ROTATION_180 keep the reported
     * height, other rotations use the reported width. For example, a real size of 2400x1080 at
     * ROTATION_90 gives height 2400.
     */
    private fun selectHeight(rotation: Int, screenWidth: Int, screenHeight: Int): Int {
        return if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            screenHeight
        } else {
            screenWidth
        }
    }

    /**
     * Mirrors selectHeight; the same 2400x1080 at ROTATION_90 gives width 1080.
     */
    private fun selectWidth(rotation: Int, screenWidth: Int, screenHeight: Int): Int {
        return if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            screenWidth
        } else {
            screenHeight
        }
    }

    /**
     * Looks up a ContextCompat class by reflection, trying the androidx one first and then the
     * support-library one, then calls its static checkSelfPermission.
     */
    fun hasPermission(context: Context, permission: String): Boolean {
        var contextCompatClass: Class<*>? = null
        try {
            contextCompatClass = ContextCompat::class.java
            // Touches a field to make sure the androidx ContextCompat is usable
            @Suppress("UNUSED_VARIABLE")
            val receiverFlag = ContextCompat.RECEIVER_VISIBLE_TO_INSTANT_APPS
        } catch (e: Exception) {
            try {
                contextCompatClass = Class.forName("android.support.v4.content.ContextCompat")
            } catch (_e: Exception) {
                contextCompatClass = null
            }
        }
        // With neither class available, the permission is assumed granted.
        if (contextCompatClass == null) return true

        try {
            val checkSelfPermissionMethod = contextCompatClass.getMethod(
                "checkSelfPermission",
                *arrayOf(Context::class.java, String::class.java)
            )
            val ret = checkSelfPermissionMethod.invoke(
                null,
                *arrayOf(context, permission)
            ) as Int
            // PERMISSION_GRANTED is 0, so any other result, such as PERMISSION_DENIED (-1), means
            // not granted.
            if (ret != 0) {
                return false
            }
        } catch (e: Exception) {
        }

        // Reflection or invocation failures are swallowed above, so they also end up here,
        // reported as granted.
        return true
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        return try {
            // A null from the resolver fails the non-null assertion and, like any other exception,
            // yields an empty string.
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)!!
        } catch (e: Exception) {
            ""
        }
    }

    @Suppress("UnnecessaryVariable")
    fun getBrand(): String {
        // Trims surrounding whitespace; a null brand becomes UNKNOWN.
        return Build.BRAND?.trim() ?: "UNKNOWN"
    }

    /**
     * Returns [width, height] in pixels, taken from the full real display size and adjusted for
     * rotation. If the window service or display calls throw, it falls back to resource display
     * metrics, which get no rotation adjustment.
     */
    fun getScreenSize(context: Context): IntArray {
        var width: Int
        var height: Int
        try {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val rotation = display.rotation
            val dm = Point()
            display.getRealSize(dm)
            val screenWidth: Int = dm.x
            val screenHeight: Int = dm.y
            width = selectWidth(rotation, screenWidth, screenHeight)
            height = selectHeight(rotation, screenWidth, screenHeight)
        } catch (e: Exception) {
            val metrics: DisplayMetrics = context.resources.displayMetrics
            width = metrics.widthPixels
            height = metrics.heightPixels
        }

        return intArrayOf(width, height)
    }

    fun getCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // The SIM country is preferred; when it is null or empty, the primary locale's country is
        // used, and a missing locale gives an empty string. The result is upper-cased with a fixed
        // locale, so "us" becomes "US".
        var countryCode = tm.simCountryIso
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = getPrimaryLocale()?.country.orEmpty()
        }
        return countryCode.uppercase(Locale.US)
    }

    fun getLanguage(): String {
        return Locale.getDefault().language
    }

    fun getManufacturer(): String {
        val manufacturer: String = Build.MANUFACTURER?.trim() ?: "UNKNOWN"
        return try {
            // For example, "Huawei" becomes "HUAWEI" and "VIVO" becomes "vivo"; other names come
            // back trimmed but otherwise unchanged.
            specialBrands.firstOrNull {
                it.equals(manufacturer, true)
            } ?: manufacturer
        } catch (e: Exception) {
            manufacturer
        }
    }

    /**
     * Returns the current mobile operator country code
     */
    @Suppress("unused")
    fun getMobileCountryCode(context: Context): String {
        var mobileCountryCode = ""
        val tel = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val networkOperator = tel.networkOperator
        if (!TextUtils.isEmpty(networkOperator)) {
            // The operator string starts with the three-digit mobile country code, followed by the
            // network code; "310260" gives "310".
            mobileCountryCode = networkOperator.substring(0, 3)
        }
        return mobileCountryCode
    }

    /**
     * Returns the current mobile operator code
     */
    @Suppress("unused")
    fun getMobileNetworkCode(context: Context): String {
        var mobileNetworkCode = ""
        val tel = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val networkOperator = tel.networkOperator
        if (!TextUtils.isEmpty(networkOperator)) {
            // Takes everything after the three-digit country code, so "310260" gives "260".
            mobileNetworkCode = networkOperator.substring(3)
        }
        return mobileNetworkCode
    }

    fun getModel(): String {
        return Build.MODEL?.trim() ?: "UNKNOWN"
    }

    fun getOsVersion(): String {
        // The inner return exits the function directly with the release string; UNKNOWN is
        // returned only when it is null.
        return Build.VERSION.RELEASE?.let { return it } ?: "UNKNOWN"
    }

    fun getUserAgent(context: Context): String {
        return try {
            // Any exception gives an empty string.
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            ""
        }
    }
}
