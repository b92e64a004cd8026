/*
 * Single static entry point that builds a WebViewOverlay from an activity, link id and URL.
 */
package com.allania.lvs.connect.controlLink

import android.app.Activity

object ControlLinkWebHelper {

    @JvmStatic
    fun createWebViewOverlay(activity: Activity, linkId: String, url: String): WebViewOverlay {
        return WebViewOverlay(activity, linkId, url)
    }
}
