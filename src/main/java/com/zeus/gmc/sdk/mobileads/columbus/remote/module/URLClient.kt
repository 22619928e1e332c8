/*
 * Sends an HttpRequest through the shared OkHttp client and wraps a successful reply.
 * performRequest hands off to interceptOk, which builds the full URL, adds the region as query
 * parameter "r", and adds a gzip request header and the caller's headers. It then encodes POST
 * fields as a form body or sends a GET, and runs the call through the Firebase Performance
 * wrapper. A 200 reply becomes an HttpResponse over the body stream, unzipped when
 * AD-Content-Encoding mentions gzip, and that response is left open for the caller. Any other
 * status, and any exception, gives null.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module

import android.text.TextUtils
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.AndroidUtils
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.MLog
import java.io.InputStream
import java.util.Locale
import java.util.zip.GZIPInputStream
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response

open class URLClient : HttpClient() {

  /**
   * Form-encodes request.postQuery into the builder; null pairs and pairs with an empty name or
   * value are dropped, and a null or empty list still sends an empty form body.
   */
  private fun postForOk(builder: Request.Builder, request: HttpRequest) {
    val formBuilder = FormBody.Builder()
    val postQuery = request.postQuery
    if (postQuery != null && !postQuery.isEmpty()) {
      (0 until postQuery.size).forEach { i ->
        val keyValuePair = postQuery[i]
        if (keyValuePair != null && !TextUtils.isEmpty(keyValuePair.name) && !TextUtils.isEmpty(
            keyValuePair.value)) {
          formBuilder.add(keyValuePair.name, keyValuePair.value)
        }
      }
    }
    val body = formBuilder.build()
    builder.post(body)
  }

  open fun interceptOk(request: HttpRequest): HttpResponse? {
    val url = request.buildFullUrl()
    var response: Response? = null
    try {
      val okHttpClient = OkHttpClientHolder.getOkHttpClient()
      val httpUrl = url.toHttpUrl().newBuilder()
      // The region is read from the context set through OkHttpClientHolder.initialize.
      httpUrl.addQueryParameter(
          "r", AndroidUtils.getRegion(OkHttpClientHolder.applicationContext))
      val builder = Request.Builder().url(httpUrl.build())
      // Compression is negotiated with custom AD- headers, so decoding is done by hand below.
      builder.addHeader("AD-Accept-Encoding", "gzip")
      val extraHeader: List<KeyValuePair>? = request.headers
      if (extraHeader != null) {
        for (keyValuePair in extraHeader) {
          // addHeader appends rather than replaces, so a name given twice is sent twice.
          builder.addHeader(keyValuePair.name, keyValuePair.value)
        }
      }
      if (request.method == HttpRequest.Method.POST) {
        postForOk(builder, request)
      } else {
        builder.method("GET", null)
      }
      response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(builder.build()))
      if (response == null) {
        return null
      }
      val body = response.body
      val code = response.code
      // Only 200 yields a response. Every other status, including other 2xx codes, is closed and
      // returns null.
      if (code == 200) {
        return try {
          var inputStream: InputStream? = null
          body?.let {
            inputStream = body.byteStream()
          }
          // A case-insensitive substring match: "X-GZIP" lowercases to "x-gzip", contains "gzip",
          // and the stream becomes a GZIPInputStream.
          val contentEncoding = response.header("AD-Content-Encoding")
          if (!TextUtils.isEmpty(contentEncoding)) {
            val lowerCase = contentEncoding?.lowercase(Locale.getDefault())
            lowerCase?.let {
              if (it.isNotEmpty() && it.indexOf("gzip") >= 0) {
                inputStream = GZIPInputStream(body?.byteStream())
              }
            }
          }
          // contentLength is -1 when the length is unknown; a null body gives a null result.
          body?.contentLength()?.let { HttpResponse(code, it, inputStream) }
        } catch (e: Exception) {
          MLog.e(TAG, "performRequest", e)
          null
        }
      } else {
        // Closing releases the connection, since no stream is handed out for non-200 replies.
        response.close()
        return null
      }
    } catch (e: Exception) {
      // Malformed URLs (toHttpUrl throws) and network failures end here and fall through to null.
      MLog.e(TAG, "performRequest", e)
    }
    return null
  }

  override fun performRequest(request: HttpRequest): HttpResponse? {
    return interceptOk(request)
  }

  companion object {

    private const val TAG = "URLClient"
  }
}
