package com.allania.lvs.connect.widget.webview

import android.app.Application
import java.util.Stack

/**
 * A singleton holding a BrowserWebView stack, with an init hook for the application.
 */
object WebViewCacheHolder {
    private val webViewStack: Stack<BrowserWebView> = Stack()
    fun init(application: Application) {

    }
}
