/*
 * After every page load it stores a fixed userAgent entry in the page's localStorage. Tapped
 * http(s) links that WearUtils.isSameHost matches against the current page and WearUtils.d load in
 * this WebView, and other web links open in an outside app.
 */
package com.allania.lvs.connect.controlLink

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allania.lvs.connect.util.WearUtils

class OverlayWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // 在页面加载完成后执行JavaScript代码
        view.evaluateJavascript(
            "javascript:(function() {" +
                    "function setLocalStorage(key, value) {" +
                    "    window.localStorage.setItem(key, value);" +
                    "}" +
                    "setLocalStorage('userAgent', 'exampleApp');" +
                    "})()", null
        )
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (WearUtils.isSameHost(url, view.url, WearUtils.d)) {
                view.loadUrl(url)
            } else {
                // runCatching swallows the error when no app can open the URL.
                kotlin.runCatching { view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }
            // Returning true stops the WebView's own navigation, since both branches have already
            // handled the link.
            return true
        }
        // 对于其他协议（如tel:、mailto:等），不改变Url
        return true
    }
}
