/*
 * A startup step that passes the application first to WebViewCacheHolder, then to
 * WebViewInterceptRequestProxy.
 */
package com.allania.lvs.connect.widget.webview

import android.app.Application
import kotlin.jvm.JvmStatic

internal object WebViewInitTask {
    @JvmStatic
    fun init(application: Application) {
        WebViewCacheHolder.init(application)
        WebViewInterceptRequestProxy.init(application)
    }
}
