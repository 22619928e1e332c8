/*
 * Declares how SDK code reads remote config: single typed values by key, per-ad-type and map
 * configs, the map from ad unit to level, and a parsed, cached value that falls back to a default
 * on error. The three debug flags can be set as well as read.
 */
package adbridge

import android.content.Context
import com.solralin.base.enum_.IaaAdType
import java.lang.reflect.Type

/** Remote config as the SDK parts read it (RemoteConfigManager implements it). */
interface RemoteConfigSource {
    var isDebugEnabled: Boolean
    var isDebugOverride: Boolean
    var isDebugActive: Boolean

    fun getStringConfig(key: String): String

    fun getLongConfig(key: String): Long

    fun getBoolConfig(key: String): Boolean

    fun getAdTypeConfig(adType: IaaAdType): Map<String, Any?>

    fun getAdUnitLevelMap(): Map<String, String>

    fun applyDebugId(context: Context, id: String)

    fun getMapConfig(key: String): Map<String, Any?>

    /** The value of [key] parsed as [typeOfT] and merged over [defaultValueIfError]. */
    fun getCachedConfig(key: String, typeOfT: Type, defaultValueIfError: Any?): Any
}
