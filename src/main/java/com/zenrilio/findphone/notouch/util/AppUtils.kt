/*
 * Static helpers kept in a companion object for use across the app: reading the installed
 * package's name and version, comparing timestamps and clock times, converting dp and reading
 * screen, activity and navigation bar sizes, checking charging state, choosing PendingIntent flags
 * and sending a share intent. The methods do not depend on each other, except that loadVersionName
 * caches its lookup in versionName so later calls skip the package manager. Most lookups catch
 * their own failure and return a fallback (null, 0, a fixed pixel size or false) instead of
 * throwing.
 */
package com.zenrilio.findphone.notouch.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Point
import android.os.BatteryManager
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Display
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

abstract class AppUtils {

    companion object {

        fun getAppPackageName(context: Context): String? {
            return kotlin.runCatching {
                // The return inside the inline runCatching leaves the function directly on
                // success; a thrown error is caught instead, and getOrNull turns it into null.
                return context.packageManager.getPackageInfo(context.packageName, 0).packageName
            }.getOrNull()
        }
        /**
         * Filled by loadVersionName; once it holds text, that method returns it without another
         * lookup.
         */
        var versionName = ""


        /***
         * 时间差
         * @param firstTime
         * @param secondTime
         * @param deltaTime
         *
         * @return
         */
        fun isTimeDifferenceExceeded(
            firstTime: Long,
            secondTime: Long,
            deltaTime: Long
        ): Boolean {
            // abs means the order of the two times does not matter, and the test is strict: times
            // 1000 and 4000 with delta 3000 differ by exactly 3000, so the result is false.
            val timeDifference = abs(firstTime - secondTime)
            return timeDifference > deltaTime
        }

        fun shareApp(activity: Activity?) {
            // A null activity makes the whole method do nothing.
            if (activity != null) {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND

                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + getAppPackageName(activity)
                )
                sendIntent.type = "text/plain"
                activity.startActivity(sendIntent)
            }
        }

        fun isSameDay(firstTime: Long, secondTime: Long): Boolean {
            val cal1 = Calendar.getInstance()
            // Both calendars use the default zone, so the local date is what gets compared: 23:59
            // and 00:01 on the next local day are two minutes apart, yet the result is false.
            cal1.timeZone = TimeZone.getDefault()
            cal1.timeInMillis = firstTime


            val cal2 = Calendar.getInstance() //得到日历
            cal2.timeZone = TimeZone.getDefault() //设置时区
            cal2.timeInMillis = secondTime
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                    && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
        }

        fun getPendingIntentFlags(): Int {
            // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
            // added there; older versions get only FLAG_UPDATE_CURRENT, which replaces the extras
            // of a matching pending intent.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        }

        fun dpToPx(dp: Float): Int {
            // Reads the system display metrics rather than a context's, and adding 0.5 before
            // truncating rounds to nearest: 10 dp at density 2.625 gives 26.25, plus 0.5 is 26.75,
            // stored as 26.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().displayMetrics
            ).plus(0.5f).toInt()
        }

        fun getScreenWidth(context: Context?): Int {
            // A null context falls back to the system metrics, and only if those throw does it
            // fall back to a fixed 320 pixels; getScreenHeight does the same with 1080.
            if (context == null) {
                return try {
                    Resources.getSystem().displayMetrics.widthPixels
                } catch (e: Exception) {
                    e.printStackTrace()
                    320
                }
            }
            return context.resources.displayMetrics.widthPixels
        }

        fun getScreenHeight(context: Context?): Int {
            if (context == null) {
                return try {
                    Resources.getSystem().displayMetrics.heightPixels
                } catch (e: Exception) {
                    e.printStackTrace()
                    1080
                }
            }
            return context.resources.displayMetrics.heightPixels
        }

        /**
         * The system navigation bar's height in pixels, 0 where the system defines none.
         */
        fun getNavigationBarHeight(activity: Activity): Int {
            val id = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // getIdentifier returns 0 when no such resource exists, which is why only a positive
            // id is looked up.
            return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        }

        fun getActivityWidth(activity: Activity): Int {
            return try {
                // Display.getSize gives the width the app can use; any failure falls back to the
                // full system display width.
                val display: Display = activity.getWindowManager().getDefaultDisplay()
                val outMetrics = Point()
                display.getSize(outMetrics)
                outMetrics.x
            } catch (e: Exception) {
                Resources.getSystem().displayMetrics.widthPixels
            }
        }



        fun getVersionCode(context: Context): Long {
            try {
                val packageInfo =
                    context.packageManager.getPackageInfo(context.packageName, 0)
                // From Android 9 the version code is read as a long from longVersionCode; on
                // earlier versions the int field is widened. A package that cannot be found gives
                // 0.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return 0
        }


        /**
         * Load Version Name If Do Not have
         *
         * @param context
         * @return
         */
        fun loadVersionName(context: Context): String? {
            // Once the cache is non-empty, it is returned without touching the package manager.
            if (!TextUtils.isEmpty(versionName)) {
                return versionName
            }
            try {
                try {
                    versionName =
                        context.getPackageManager().getPackageInfo(
                            context.getPackageName(),
                            0
                        ).versionName.toString()
                } catch (e: Exception) {
                    // On failure versionName keeps its previous content, and that content is what
                    // gets returned.
                    e.printStackTrace()
                }

            } catch (t: Throwable) {
            }
            return versionName
        }


        fun isCharging(context: Context): Boolean {
            // Passing a null receiver registers nothing and just returns the last sticky battery
            // broadcast, or null if there is none, which becomes -1 below.
            val batteryStatus = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            val plugged = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1

            // Only AC, USB and wireless count as charging; -1 or any other plug value gives false.
            return plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                    plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                    plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
        }

        fun isInTimeRange(startTime: String, endTime: String): Boolean {
            return try {
                val format = SimpleDateFormat(
                    "HH:mm",
                    Locale.getDefault()
                )
                // Formatting the current time to HH:mm and parsing it back drops the date, so all
                // three values fall on the same base day and compare by minute of day alone.
                val now = format.parse(format.format(Calendar.getInstance().time))
                val start = format.parse(startTime)
                val end = format.parse(endTime)
                // When start is later than end, the range wraps past midnight: for 22:00 to 06:00,
                // 23:30 is after start and 05:00 is before end, so both give true. Bounds are
                // exclusive. Equal start and end take the wrap branch, which is true for every
                // minute except that one.
                if (start.before(end)) {
                    now.after(start) && now.before(end)
                } else {
                    now.after(start) || now.before(end)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                false
            }
        }

        @SuppressLint("SimpleDateFormat")
        fun formatDate(millis: Long): String {
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(millis)
            // The local date as eight digits, year then month then day, in the default time zone.
            val fmt = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            return fmt.format(calendar.getTime())
        }
    }
}
