/*
 * Callbacks a BrowserWebView reports to its host: page start and finish, progress, title, errors
 * and permission requests. All but onPermissionRequest have empty default bodies, so implementers
 * override only what they need.
 */
package com.allania.lvs.connect.widget.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

interface WebViewListener {

    fun onReceivedTitle(webView: BrowserWebView, title: String) {

    }

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

    }

    fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

    }

    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {

    }

    /**
     * This has no default body, so every implementer must decide whether to grant or deny the
     * request.
     */
    fun onPermissionRequest(resources: PermissionRequest)

    fun onProgressChanged(webView: BrowserWebView, progress: Int) {

    }

    fun onPageFinished(webView: BrowserWebView, url: String) {
    }
}
