package cloud.garrinia.analytics.other

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DateJsonConverter {
    private fun formatDate(date: Date, timeZone: TimeZone?): String {
        // A new formatter is built per call because SimpleDateFormat keeps mutable state and
        // cannot be shared across threads.
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA)

        // A null zone keeps the formatter's default, which is the device's default zone.
        if (timeZone != null) {
            format.setTimeZone(timeZone)
        }

        return format.format(date)
    }

    /**
     * 将指定 TimeZone 下的 Java Date 对象转化为固定格式的时间字符串。
     *
     * @param jsonArr 待转换的 JSONArray。
     * @param zone 时区，传 null 则为默认时区。
     * @return 转换后的 JSONArray。
     */
    fun convertArray(jsonArr: JSONArray, zone: TimeZone?): JSONArray {
        val res: JSONArray = JSONArray()

        var i: Int = 0
        val len: Int = jsonArr.length()

        while (i < len) {
            // Nested arrays and objects are converted recursively, so Dates at any depth become
            // strings.
            val value: Any? = jsonArr.opt(i)

            // Null slots are dropped, so later elements shift down one index in the result.
            if (value == null) {
                // 跳过 null 元素
            } else if (value is Date) {
                res.put(formatDate(value, zone))
            } else if (value is JSONArray) {
                res.put(convertArray(value, zone))
            } else if (value is JSONObject) {
                res.put(convertObject(value, zone))
            } else {
                res.put(value)
            }

            i += 1
        }

        return res
    }

    /**
     * 将指定 TimeZone 下的 Java Date 对象转化为固定格式的时间字符串。
     *
     * @param jsonObject 待转换的 JSONObject。
     * @param zone 时区，传 null 则为默认时区。
     * @return 转换后的 JSONObject。
     */
    fun convertObject(jsonObject: JSONObject, zone: TimeZone?): JSONObject {
        val res: JSONObject = JSONObject()

        val iterator = jsonObject.keys()

        while (iterator.hasNext()) {
            val key: String = iterator.next()

            // A key that fails to read is left out of the result instead of failing the whole
            // object.
            try {
                val value: Any = jsonObject.get(key)

                if (value is Date) {
                    res.put(key, formatDate(value, zone))
                } else if (value is JSONArray) {
                    res.put(key, convertArray(value, zone))
                } else if (value is JSONObject) {
                    res.put(key, convertObject(value, zone))
                } else {
                    res.put(key, value)
                }
            } catch (_: JSONException) {
            }
        }

        return res
    }

    /**
     * 获取转化后的指定 TimeZone 下相对 UTC 的偏移量，单位：h。
     *
     * @param date 用于获取偏移量的 Unix 毫秒时间戳。
     * @param timeZone 时区，传 null 则获取默认时区偏移量。
     * @return 相对 UTC 的偏移量，单位：h。
     */
    fun getOffsetHours(date: Long, timeZone: TimeZone?): Double {
        val zone: TimeZone

        if (timeZone != null) {
            zone = timeZone
        } else {
            zone = TimeZone.getDefault()
        }

        // The offset is for that instant, so daylight saving is included. Example: 28,800,000 ms /
        // 3,600,000 = 8.0; a half-hour zone gives x.5.
        val offset: Int = zone.getOffset(date)

        return offset.toDouble() / (60 * 60 * 1000).toDouble()
    }

    /**
     * 将源 JSONObject 对象放入目标 JSONObject 中，同时会将源 JSONObject 对象中的
     * Date 对象进行转化。
     *
     * @param source 源 JSONObject。
     * @param dest 目标 JSONObject。
     * @param zone 时区，传 null 则为默认时区。
     */
    @Throws(JSONException::class)
    fun convertInto(source: JSONObject, dest: JSONObject, zone: TimeZone?) {
        // Unlike convertObject, a failing key throws to the caller. Existing keys in dest are
        // overwritten.
        val keys = source.keys()

        while (keys.hasNext()) {
            val key: String = keys.next()
            val value: Any = source.get(key)

            if (value is Date) {
                dest.put(key, formatDate(value, zone))
            } else if (value is JSONArray) {
                dest.put(key, convertArray(value, zone))
            } else if (value is JSONObject) {
                dest.put(key, convertObject(value, zone))
            } else {
                dest.put(key, value)
            }
        }
    }
}
