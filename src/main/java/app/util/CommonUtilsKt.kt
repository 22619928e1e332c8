/*
 * Gathers app-wide helpers that share one lazily built Gson: a utm_source lookup, JSON checks,
 * asset reading, button tinting and Map or List conversions. mergeJsonOrDefault serializes a
 * default value to a JSON tree, overlays remote JSON on it via mergeJsonObjects and converts the
 * result back to the requested type, returning the default on any error.
 */
package app.util

import adbridge.RemoteConfigHolder
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.widget.Button
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solralin.base.enum_.IaaExceptionType
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Serializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns the first utm_source value, ending at the next & or the string's end, with no URL
 * decoding: "a=1&utm_source=ads&b=2" gives "ads", and no match gives "".
 */
@PublishedApi
internal fun String.extractUtmSource(): String {
    val pattern = Pattern.compile("utm_source=([^&]+)")
    val matcher = pattern.matcher(this)
    return if (matcher.find()) matcher.group(1).orEmpty() else ""
}

/**
 * Kotlin's lazy is synchronized by default, so one Gson instance is built on first use and shared.
 */
private val gsonLazy: Lazy<Gson> = lazy { createGson() }

fun getGson(): Gson = gsonLazy.value

private fun createGson(): Gson {
    return Gson()
}

/**
 * A ParameterizedType is checked by its raw class only, so List<String> accepts any List; other
 * Type kinds give false.
 */
fun Type.isInstanceOfType(obj: Any?): Boolean {
    return when (this) {
        is Class<*> -> isInstance(obj)
        is ParameterizedType -> (rawType as Class<*>).isInstance(obj)
        else -> false
    }
}

/**
 * Uses the system display metrics rather than a Context's; at density 2, 8 dp gives 16 px.
 */
fun dpToPx(dp: Float): Float =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        Resources.getSystem().displayMetrics
    )

/**
 * toInt truncates, so 2.75 px becomes 2.
 */
fun Int.dpToPxInt(): Int =
    dpToPx(this.toFloat()).toInt()

/**
 * Only the first non-blank character picks the parser; any other start returns false without
 * parsing, and a JSONException from parsing also gives false.
 */
public fun String.isValidJson(): Boolean {
    val text = this
    return try {
        when {
            text.trim().startsWith("{") -> JSONObject(text) // JSON Object
            text.trim().startsWith("[") -> JSONArray(text)  // JSON Array
            else -> return false // Chuỗi không phải JSON
        }
        true
    } catch (e: JSONException) {
        false
    }
}

/**
 * Returns true when Gson can't parse the text and write it back; any exception counts as
 * malformed.
 */
@PublishedApi
internal fun String.isMalformedJson(): Boolean {
    return try {
        getGson().toJson(JsonParser.parseString(this))
        false
    } catch (e: Exception) {
        true
    }
}

/**
 * Objects merge key by key with the remote value winning: default {"a":1,"b":{"c":2,"d":3}} with
 * remote {"b":{"c":9},"e":5} gives {"a":1,"b":{"c":9,"d":3},"e":5}. Arrays, and pairs of different
 * kinds, take the remote element whole. Null or empty input returns the default unparsed.
 */
@PublishedApi
internal fun mergeJsonOrDefault(jsonString: String?, defaultValue: Any?, typeOfT: Type): Any? {
    if (jsonString.isNullOrEmpty()) {
        return defaultValue
    }
    try {
        val defaultElement = getGson().toJsonTree(defaultValue, typeOfT)
        var configElement =
            getGson().fromJson(
                jsonString,
                JsonElement::class.java
            )
        if (defaultElement.isJsonObject && configElement.isJsonObject) {
            configElement = mergeJsonObjects(
                defaultElement.asJsonObject,
                configElement.asJsonObject
            )
        } else if (defaultElement.isJsonArray && configElement.isJsonArray) {
            configElement = configElement.asJsonArray
        }
        return getGson().fromJson(configElement, typeOfT)
    } catch (e: Exception) {
        val mess = e.message ?: ""
        // The error goes to the event listener and then to checkThrowException; if that returns,
        // the default is returned.
        RemoteConfigHolder.eventListener?.onJsonError(mess)
        IaaExceptionType.JSON_ERROR.checkThrowException(mess)
        return defaultValue
    }
}

/**
 * Builds a new object: default keys in their order first, then keys only the remote has. A remote
 * JSON null is a present value, so it replaces the default.
 */
private fun mergeJsonObjects(
    default: JsonObject,
    config: JsonObject
): JsonObject {
    val result = JsonObject()

    for ((key, defaultValue) in default.entrySet()) {
        val configValue = config.get(key)
        val mergedValue = when {
            configValue == null -> defaultValue
            defaultValue.isJsonObject && configValue.isJsonObject ->
                mergeJsonObjects(
                    defaultValue.asJsonObject,
                    configValue.asJsonObject
                )

            defaultValue.isJsonArray && configValue.isJsonArray -> configValue.asJsonArray
            else -> configValue
        }
        result.add(key, mergedValue)
    }

    for ((key, configValue) in config.entrySet()) {
        if (!result.has(key)) {
            result.add(key, configValue)
        }
    }

    return result
}

/**
 * Opens "<name>.json" from assets and joins its lines with no separators; an IOException gives
 * null.
 */
internal fun Context.readAssetText(jsonFileName: String): String? {
    var jsonString: String? = null
    try {
        val iStream: InputStream = assets.open("$jsonFileName.json")
        val buffer = BufferedReader(InputStreamReader(iStream))
        val str = StringBuilder()
        var line: String?
        while ((buffer.readLine().also { line = it }) != null) {
            str.append(line)
        }
        jsonString = str.toString()
        buffer.close()
        iStream.close()
    } catch (e: IOException) {
        // ignored
    }
    return jsonString
}

internal fun Button.setButtonTintColor(
    color: Int,
) {
    // 0 is treated as no color and leaves the tint unchanged.
    if (color == 0) {
        return
    }
    try {
        this.backgroundTintList = android.content.res.ColorStateList.valueOf(color)
    } catch (e: Exception) {
        // do nothing
    }
}

/**
 * An empty string is skipped, and a string Color.parseColor rejects leaves the tint unchanged.
 */
internal fun Button.setButtonTintColorHex(
    color: String,
) {
    if (color.isNotEmpty()) {
        try {
            this.backgroundTintList =
                android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor(color))
        } catch (e: Exception) {
            // do nothing
        }
    }
}

/**
 * A nested Map or List goes to putSerializable only if its runtime class is Serializable;
 * otherwise it is stored as its toString().
 */
fun Map<String, Any?>.toBundle(): Bundle {
    val bundle = Bundle()
    for ((key, value) in this) {
        // Branch order matters: String is matched before CharSequence, and Parcelable before
        // Serializable, because a value can be both. Any other type is stored as its toString(),
        // null as a null String.
        when (value) {
            null, is String -> bundle.putString(key, value)
            is Int -> bundle.putInt(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is Long -> bundle.putLong(key, value)
            is Char -> bundle.putChar(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is Serializable -> bundle.putSerializable(key, value)
            else -> bundle.putString(key, value.toString()) // Chuyển thành String nếu không biết kiểu
        }
    }
    return bundle
}

/**
 * Items are added in list order by put, with no conversion of nested lists or maps here.
 */
fun List<*>.toJsonArray(): JSONArray {
    val jsonArray = JSONArray()
    for (item in this) {
        jsonArray.put(item)
    }
    return jsonArray
}
