/*
 * Exposes four bridge methods that page JavaScript calls through DWebView, each answering through
 * a CompletionHandler. Each method first checks pageAllowed, which reads BrowserWebView.pageUrl as
 * set by onPageStarted; a refused page gets a completion with no value and nothing else. An
 * allowed page is served by app services: order commands go to JsResponseKit.handleCommand,
 * getFromCam text goes to the local server's webWorks, toy JSON goes back to the page, and
 * switchToysTab posts a ConnectNowEvent. On normal paths each method ends by calling complete, so
 * the page's callback fires.
 */
package com.allania.lvs.connect.widget.webview

import android.net.Uri
import android.webkit.JavascriptInterface
import com.component.dxdlog.DXDLog
import com.google.gson.reflect.TypeToken
import com.koushikdutta.async.http.Multimap
import com.allania.lvs.connect.util.EventBusKit
import com.allania.lvs.connect.util.MyApplication
import com.allania.lvs.connect.util.WearUtils
import com.allania.lvs.connect.works.browser.ConnectNowEvent
import com.allania.lvs.connect.works.browser.JsResponseKit
import com.allania.lvs.connect.works.browser.parseQueryString
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer
import wendu.dsbridge.CompletionHandler

/**
 * Holds the view only to read its pageUrl for the origin check.
 */
class JsInterface(private val webView: BrowserWebView) {

    /** Only a page whose scheme and host the local server allows (its CORS list) may use the bridge. */
    private fun pageAllowed(): Boolean {
        // With no page yet the bridge is refused; only scheme and host are passed on, so path,
        // query and port play no part.
        val page = Uri.parse(webView.pageUrl ?: return false)
        return WebSocketLocalServer.isAllowedOrigin("${page.scheme}://${page.host}")
    }

    @JavascriptInterface
    fun getWebServerOrder(obj: Any?, completionHandler: CompletionHandler<Any>) {
        DXDLog.c("JsInterface", "method = getWebServerOrder, $obj")
        // A refused page still gets complete with no value, so its callback fires but nothing
        // runs.
        if (!pageAllowed()) return completionHandler.complete()

        // A null or empty obj runs nothing, and only complete is called.
        val orderStr = obj?.toString()?.takeIf { it.isNotEmpty() }
        if (orderStr != null) {
            val orderData: Map<String, Any?> = WearUtils.gson.fromJson(
                orderStr,
                object : TypeToken<Map<String, Any?>>() {}.type
            )
            // The command is the part of orderUrl before the first "?", or the whole string when
            // there is none; for example, play?level=3 gives play. Parameters are whatever
            // parseQueryString yields. Without orderUrl the command is empty and each top-level
            // JSON field becomes a parameter as text: {"level":3} gives level "3.0", since Gson
            // reads untyped numbers as Double.
            val orderUrl = (orderData["orderUrl"] ?: "").toString()
            val command = orderUrl.substringBefore("?")
            val params = Multimap()
            if (orderUrl.isNotEmpty()) {
                orderUrl.parseQueryString().forEach {
                    params.add(it.key, it.value)
                }
            } else {
                orderData.forEach {
                    params.add(it.key, it.value?.toString())
                }
            }
            DXDLog.c("JsInterface", "method = getWebServerOrder, ${WearUtils.gson.toJson(params)}")
            JsResponseKit.handleCommand(command, params)
        }
        completionHandler.complete()
    }

    @JavascriptInterface
    fun getFromCam(obj: Any?, completionHandler: CompletionHandler<Any>) {
        DXDLog.c("JsInterface", "method = getFromCam, $obj")
        if (!pageAllowed()) return completionHandler.complete()

        obj.toString().let {
            if (it.isNotEmpty()) it else null
        }?.let {
            MyApplication.localServer.webWorks.handleFromCam(it, null, null)
        }
        completionHandler.complete()
    }

    @JavascriptInterface
    fun getToys(obj: Any?, completionHandler: CompletionHandler<String>) {
        DXDLog.c("JsInterface", "method = getToys")
        if (!pageAllowed()) return completionHandler.complete()

        // An empty toy JSON string completes with no value rather than with an empty string.
        JsResponseKit.getNowToysJson().let {
            if (it.isNotEmpty()) it else null
        }?.let {
            completionHandler.complete(it)
        } ?: completionHandler.complete()
    }

    @JavascriptInterface
    fun switchToysTab(obj: Any?, completionHandler: CompletionHandler<Any>) {
        DXDLog.c("JsInterface", "method = switchToysTab")
        if (!pageAllowed()) return completionHandler.complete()
        // The obj argument is ignored; the page only gets a completion with no value after the
        // event is posted.
        EventBusKit.post2(ConnectNowEvent())
        completionHandler.complete()
    }

    companion object
}
