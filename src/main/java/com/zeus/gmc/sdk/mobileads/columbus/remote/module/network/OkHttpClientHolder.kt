/*
 * Lazily builds and holds one process-wide OkHttpClient, used by URLClient and NetWorkUtils.
 * initialize stores a context that is read when the client is first built to place the disk cache,
 * and again when the User-Agent is first computed. If the context is still null at build time, the
 * client is built without a cache. Each request passes the User-Agent rewrite, then logging, then
 * the network-level host interceptor configured with the Servers domain list. setLogEnabled
 * changes the level of the one shared logging interceptor at runtime, without rebuilding the
 * client.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module.network

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.zeus.gmc.sdk.mobileads.columbus.internal.c2cciooo.DeviceInfo
import com.zeus.gmc.sdk.mobileads.columbus.internal.c2cciooo.ExecutorHolder
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.Servers
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.MLog
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.NetWorkUtils
import h8.HostConfig
import h8.HostInterceptor
import java.io.File
import java.net.URLDecoder
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class OkHttpClientHolder private constructor() {
  companion object {

    private const val TAG = "OkHttpClientHolder"

    /**
     * Seconds, used for the read, write and connect timeouts.
     */
    private const val DEFAULT_TIME_OUT = 30

    /**
     * Volatile so the double-checked build in getOkHttpClient publishes a fully built client to
     * other threads.
     */
    @JvmField @Volatile var mOkHttpClient: OkHttpClient? = null

    private var mContext: Context? = null

    /**
     * The sanitized User-Agent, cached after the first non-null result.
     */
    private var sUserAgent: String? = null

    // 日志拦截器
    private val mLogInterceptor =
      HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
        // Decodes URL-escaped text for readability; if decoding throws, for example on a broken %
        // sequence, the raw message is logged.
        override fun log(message: String) {
          try {
            MLog.i("OkHttp", URLDecoder.decode(message))
          } catch (e: Exception) {
            MLog.i("OkHttp", message)
          }
        }
      })

    @JvmStatic
    fun getOkHttpClient(): OkHttpClient {
      if (null == mOkHttpClient) {
        // The lock is the OkHttpClient class object, and the second null check stops two threads
        // that both saw null from building twice.
        synchronized(OkHttpClient::class.java) {
          if (null == mOkHttpClient) {
            // A build always starts with logging off; setLogEnabled relies on this by building
            // first.
            mLogInterceptor.level = HttpLoggingInterceptor.Level.NONE
            val config = HostConfig()
            // The "r" field matches the region query parameter that interceptOk adds.
            config.setHostInfoFields(arrayOf("r"))
            config.setChangeBackIfSuccess(false)
            val domainList = Servers.getDomainList()
            config.getHostList().addAll(domainList)
            val interceptor = HostInterceptor(config)
            val builder = OkHttpClient.Builder()
            /**
             * 超时设置
             */
            builder.readTimeout(DEFAULT_TIME_OUT.toLong(), TimeUnit.SECONDS)
            builder.writeTimeout(DEFAULT_TIME_OUT.toLong(), TimeUnit.SECONDS)
            builder.connectTimeout(DEFAULT_TIME_OUT.toLong(), TimeUnit.SECONDS)
            // Asynchronous calls run on the SDK's shared executor instead of OkHttp's own pool.
            val dispatcher = Dispatcher(ExecutorHolder.executorService)
            builder.dispatcher(dispatcher)
            // Application interceptors run in the order they are added, so the log shows the
            // replaced User-Agent; the host interceptor is a network interceptor and runs after
            // the cache lookup.
            builder.addInterceptor(getHeaderIntercepter())
            builder.addInterceptor(mLogInterceptor)
            builder.addNetworkInterceptor(interceptor)

            val cacheDir = NetWorkUtils.getOkHttpCacheDir(mContext)
            // An empty path means there is no context, so caching is skipped.
            if (!TextUtils.isEmpty(cacheDir)) {
              val cacheFile = File(cacheDir)
              builder.cache(Cache(cacheFile, NetWorkUtils.MAX_CACHE_SIZE.toLong()))
            }
            enableTls(builder)
            mOkHttpClient = builder.build()
          }
        }
      }
      return mOkHttpClient as OkHttpClient
    }

    /**
     * Only below API 22: if TLSSocketFactory.create returns null, or no trust manager can be
     * obtained, the builder keeps its default socket factory. Otherwise it is paired with the
     * platform default X509 trust manager, and if several exist the last one set wins.
     */
    private fun enableTls(builder: OkHttpClient.Builder) {
      // Tls1.2在API21及以下失败
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
        val tlsSocketFactory = TLSSocketFactory.create() ?: return

        try {
          val trustManagerFactory: TrustManagerFactory =
            TrustManagerFactory.getInstance(
              TrustManagerFactory.getDefaultAlgorithm())
          trustManagerFactory.init(null as KeyStore?)
          val trustManagers: Array<TrustManager>? = trustManagerFactory.trustManagers
          for (trustManager in trustManagers.orEmpty()) {
            if (trustManager is X509TrustManager) {
              builder.sslSocketFactory(
                tlsSocketFactory, trustManager)
            }
          }
        } catch (e: NoSuchAlgorithmException) {
          MLog.e(TAG, "Failed to enable TLS 1.2", e)
        } catch (e: KeyStoreException) {
          MLog.e(TAG, "Failed to enable TLS 1.2", e)
        }
      }
    }

    /**
     * UserAgent 获取
     */
    private fun getUserAgent(): String {
      if (!TextUtils.isEmpty(sUserAgent)) return sUserAgent!!
      var agent: String?
      try {
        // If this throws, the JVM's http.agent property is used instead.
        agent = DeviceInfo.getUserAgent(mContext)
      } catch (e: Exception) {
        agent = System.getProperty("http.agent")
      }
      if (agent != null) {
        val sb = StringBuilder()
        val length = agent.length
        for (i in 0..<length) {
          val c = agent[i]
          if ((c.code > 0x1f) && (c.code < 0x7f)) sb.append(c)
          else sb.append(String.format("\\u%04x", Integer.valueOf(c.code)))
        }
        agent = sb.toString()
        sUserAgent = agent
        return agent
      }
      // Nothing is cached here, so the next request tries again.
      return ""
    }

    @JvmStatic
    fun initialize(context: Context?) {
      // Must run before the first getOkHttpClient call for the disk cache to be set up.
      mContext = context
    }

    // 替换请求的 User-Agent 头
    private fun getHeaderIntercepter(): Interceptor {
      return object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
          val request = chain.request()
          val requestBuilder = request.newBuilder()
          // Removing first leaves exactly one User-Agent header.
          requestBuilder.removeHeader("User-Agent")
          requestBuilder.addHeader("User-Agent", getUserAgent())
          return chain.proceed(requestBuilder.build())
        }
      }
    }

    @JvmStatic
    val applicationContext: Context?
      get() = mContext

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
      try {
        if (enabled) {
          // Builds the client first, because a build resets the level to NONE and would otherwise
          // undo BODY.
          getOkHttpClient()
          mLogInterceptor.level = HttpLoggingInterceptor.Level.BODY
        } else {
          mLogInterceptor.level = HttpLoggingInterceptor.Level.NONE
        }
      } catch (e: Exception) {
        MLog.i(TAG, e.message)
      }
    }
  }
}
