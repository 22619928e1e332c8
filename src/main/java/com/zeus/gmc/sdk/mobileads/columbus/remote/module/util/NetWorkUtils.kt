/*
 * Fetches bitmaps through the shared client, accepting cached copies up to two hours old, and
 * gives the client its disk-cache directory. getCacheDir makes the directory under the app cache
 * when needed. It returns an empty string when there is no context, and OkHttpClientHolder then
 * skips the cache.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Request

object NetWorkUtils {
  const val MAX_CACHE_AGE = 7200
  /**
   * 50 × 1024 × 1024 = 52,428,800 bytes.
   */
  const val MAX_CACHE_SIZE: Int = 50 * 1024 * 1024
  private const val CACHE_FILE_NAME = "cache_ok_http_gmc"

  private const val TAG = "NetWorkUtils"

  @JvmStatic
  fun getBitmap(url: String): Bitmap? {
    var bitmap: Bitmap? = null
    try {
      val client = OkHttpClientHolder.getOkHttpClient()
      // Converting seconds to seconds leaves 7200; the value is capped at Int.MAX_VALUE because
      // maxAge takes an Int.
      val secondsCache = TimeUnit.SECONDS.toSeconds(MAX_CACHE_AGE.toLong())
      val cacheControl =
        CacheControl.Builder()
          .maxAge(
            if (secondsCache > Integer.MAX_VALUE) Integer.MAX_VALUE else secondsCache.toInt(),
            TimeUnit.SECONDS)
          .build()
      val request = Request.Builder().url(url).get().cacheControl(cacheControl).build()
      val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
      response.body?.let {
        // decodeStream gives null for data it cannot decode, so the result is null as well. Only
        // IOException is caught below.
        bitmap = BitmapFactory.decodeStream(response.body?.byteStream())
      }
      response.close()
    } catch (e: IOException) {
      MLog.e(TAG, "getBitmap had Exception, ", e)
    }
    return bitmap
  }

  private fun getCacheDir(context: Context?, dirName: String): String {
    try {
      context?.let {
        val file = File(it.cacheDir.absolutePath, dirName)
        // The result of mkdirs is not checked; the path is returned either way.
        if (!file.exists()) {
          file.mkdirs()
        }
        return file.absolutePath
      }
    } catch (e: Exception) {
      // Any failure, like a null context, gives an empty string.
      MLog.e("", "get root dir exception: ", e)
    }
    return ""
  }

  @JvmStatic
  fun getOkHttpCacheDir(context: Context?): String {
    return getCacheDir(context, CACHE_FILE_NAME)
  }
}
