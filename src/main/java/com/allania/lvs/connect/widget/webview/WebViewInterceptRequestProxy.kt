package com.allania.lvs.connect.widget.webview

import android.app.Application
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

import java.io.File

import okhttp3.Cache
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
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

    /** Files that may be kept as long as the cache keeps them: scripts, style sheets, images, fonts. */
    private val staticFile = Regex(".*\\.(js|mjs|css|png|jpe?g|gif|webp|svg|ico|bmp|woff2?|ttf|otf|eot)", RegexOption.IGNORE_CASE)

    /**
     * A static file of a page (a GET over http or https, not the page itself) through the cached
     * client, with the web view's cookies for its URL; null lets the web view load it itself
     * (other requests, answers other than success, answers it can't take, errors).
     */
    fun shouldInterceptRequest(request: WebResourceRequest): WebResourceResponse? {
        val scheme = request.url.scheme
        if (request.method != "GET" || request.isForMainFrame || (scheme != "http" && scheme != "https")
            || !staticFile.matches(request.url.path ?: "")) {
            return null
        }
        return try {
            val url = request.url.toString()
            val headers = Headers.of(request.requestHeaders).newBuilder()
            CookieManager.getInstance().getCookie(url)?.let { headers.set("Cookie", it) }
            val response = okHttpClient.newCall(Request.Builder().url(url).headers(headers.build()).build()).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                response.close()
                return null
            }
            val type = body.contentType()
            WebResourceResponse(
                type?.let { "${it.type()}/${it.subtype()}" }, type?.charset()?.name(), response.code(),
                response.message().ifEmpty { "OK" },
                response.headers().toMultimap().mapValues { it.value.joinToString(", ") }, body.byteStream()
            )
        } catch (e: Exception) {
            null
        }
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
