/*
 * Abstract holder of mutable app-wide settings: an Android Context, keys, a 32 MB cache limit, log
 * level, user agent, feature toggles, an atomic session flag and remote JSON config.
 */
package app.config

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

abstract class AppConfig {

    var enabled = false
    lateinit var mContext: Context
    var apiKey: String? = null
    var maxCacheSize = 32L * 1024L * 1024L   // 32 MB

    var logLevel = 2

    var userAgent = ""

    var analyticsEnabled: Boolean = true
    var crashReportingEnabled: Boolean = true
    var appKey2: String = ""
    var sessionStarted = AtomicBoolean(true)
    var remoteConfig: JSONObject? = null

}
