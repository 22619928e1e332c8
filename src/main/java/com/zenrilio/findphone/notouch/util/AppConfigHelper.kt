/*
 * Gathers remote-driven app settings behind small accessors. Some values are read fresh from
 * AppConfigs on each call. The language button type and the permission page variant are read from
 * AppConfigs once and then pinned in MmkvUtils storage, so later calls return the same value.
 * showPermissionPage relies on getPermissionConfigValue to pin the variant before it reports. Both
 * report paths send a config id and value through EventReporter.
 */
package com.zenrilio.findphone.notouch.util

import android.app.Activity
import android.content.Intent
import com.zenrilio.findphone.notouch.ui.PermissionActivity
import com.zenrilio.findphone.notouch.ui.PermissionNewActivity

object AppConfigHelper {

    /**
     * The value is read once, when the object is first initialised, and getHasFirstMain returns
     * that snapshot.
     */
    private val hasFirstMain = MmkvUtils.getValue("has_first_main", true)

    fun getHasFirstMain() = hasFirstMain

    fun getLanguageButton(): Int {
        // -1 marks "not stored yet". In that case the remote type is fetched and written back, so
        // the first value seen stays even if the remote config changes later.
        var value = MmkvUtils.getValue("sp_language_btn", -1)
        if (value == -1) {
            value = AppConfigs.getLanguageBtnType()
            MmkvUtils.putValue("sp_language_btn", value)
        }
        return value
    }

    /**
     * Each of these three reads the current main tab config, and a missing value counts as false.
     */
    fun isSoundAd() = AppConfigs.fetchMainTabConfig().value?.soundAd ?: false

    fun isBackAd() = AppConfigs.fetchMainTabConfig().value?.backAd ?: false

    fun isTabAd() = AppConfigs.fetchMainTabConfig().value?.tabAd ?: false

    fun getAuthorizationState(): Int {
        // Every call reports the switch and the config id, so calling this also emits an analytics
        // event.
        val result = AppConfigs.authorizationState.switch
        EventReporter.reportKeyValuePairs(
            "authorization_state_config_id",
            AppConfigs.fetchAuthorizationStateConfig().id,
            "authorization_state_config_value",
            AppConfigs.authorizationState.switch.toString()
        )
        return result
    }

    fun showPermissionPage(activity: Activity) {
        // The count is raised before the page is chosen or opened, so it counts every call.
        val count = MmkvUtils.getValue("show_permission_count", 0)
        // 0 picks the original page and any other value picks the new one. Both use request code
        // 205, so result handling sees the same code from either page.
        val configValue = getPermissionConfigValue()
        MmkvUtils.putValue("show_permission_count", count + 1)

        if (configValue == 0) {
            val intent = Intent(activity, PermissionActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivityForResult(intent, 205)
        } else {
            val intent = Intent(activity, PermissionNewActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivityForResult(intent, 205)
        }

        // This reads the values pinned by getPermissionConfigValue, which the call above has just
        // stored if they were absent.
        EventReporter.reportKeyValuePairs(
            "permission_config_id",
            MmkvUtils.getValue("permission_config_id", AppConfigs.fetchPermissionConfig().id),
            "permission_config_value",
            MmkvUtils.getValue("permission_config_value", AppConfigs.permissionType.switch).toString()
        )
    }

    fun getPermissionConfigValue(): Int {
        // Same pin-on-first-read pattern as getLanguageButton. The config id is stored alongside,
        // so later reports name the config that produced the stored value.
        var value = MmkvUtils.getValue("permission_config_value", -1)
        if (value == -1) {
            value = AppConfigs.permissionType.switch
            MmkvUtils.putValue("permission_config_value", value)
            MmkvUtils.putValue("permission_config_id", AppConfigs.fetchPermissionConfig().id)
        }
        return value
    }

    fun isNativeAd(type: String): Boolean {
        // A known slot counts as native only when its configured string is exactly "native". Any
        // unrecognised type returns true.
        val adTypeConfig = AppConfigs.adTypeConfig
        when (type) {
            "splash" -> return adTypeConfig.splash == "native"
            "languageFirst" -> return adTypeConfig.languageFirst == "native"
            "language" -> return adTypeConfig.language == "native"
            "guide1" -> return adTypeConfig.guide1 == "native"
            "guide2" -> return adTypeConfig.guide2 == "native"
            "guide3" -> return adTypeConfig.guide3 == "native"
            "guide4" -> return adTypeConfig.guide4 == "native"
            "guide" -> return adTypeConfig.guide == "native"
            "permission" -> return adTypeConfig.permission == "native"
            "use" -> return adTypeConfig.use == "native"
            "exit" -> return adTypeConfig.exit == "native"
            "home" -> return adTypeConfig.home == "native"
            "close" -> return adTypeConfig.close == "native"
            "setting" -> return adTypeConfig.setting == "native"
            "settingSound" -> return adTypeConfig.settingSound == "native"
            "settingVibration" -> return adTypeConfig.settingVibration == "native"
            "settingSensitivity" -> return adTypeConfig.settingSensitivity == "native"
            "settingFlash" -> return adTypeConfig.settingFlash == "native"
            "uninstallReason" -> return adTypeConfig.uninstallReason == "native"
            "uninstallNote" -> return adTypeConfig.uninstallNote == "native"
            "countDownTime" -> return adTypeConfig.countDownTime == "native"
            "soundChoose" -> return adTypeConfig.soundChoose == "native"
            "soundSelect" -> return adTypeConfig.soundSelect == "native"
            "feature" -> return adTypeConfig.feature == "native"
            else -> return true
        }
    }
}
