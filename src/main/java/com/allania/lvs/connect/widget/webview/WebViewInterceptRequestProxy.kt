package com.allania.lvs.connect.widget.webview

import android.app.Application

import java.io.File

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Every member is a lazy or lateinit singleton value, so init must run before okHttpClient is
 * first read, or the cache directory cannot be resolved.
 */
object WebViewInterceptRequestProxy {

    private val webViewResourceCacheDir: File by lazy {
        File(
            application.cacheDir,
            "RobustWebView"
        )
    }

    /**
     * The disk cache is capped at 600 * 1024 * 1024 = 629,145,600 bytes (600 MiB), under the app
     * cache directory.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
        .cache(Cache(webViewResourceCacheDir, 600L * 1024 * 1024))
            .followRedirects(false)
            .followSslRedirects(false)
        .addNetworkInterceptor(createInterceptor())
        .build()
    }

    private lateinit var application: Application

    fun init(application: Application) {
        this.application = application
    }

    private fun createInterceptor(): Interceptor = Interceptor { chain ->
        rewriteCacheControl(chain)
    }

    // Drops the server's cache headers and forces a long max-age on every response
    private fun rewriteCacheControl(chain: Interceptor.Chain): Response {
        // 31104000 seconds is 360 days (31104000 / 86400).
        return chain.proceed(chain.request())
            .newBuilder()
            .removeHeader("pragma")
            .removeHeader("Cache-Control")
            .header("Cache-Control", "max-age=31104000")
            .build()
    }

}
