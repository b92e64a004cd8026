package com.allania.lvs.connect.controlLink

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import androidx.core.content.ContextCompat
import com.allania.lvs.connect.util.MyApplication

/**
 * Chrome client of the floating link room. The overlay has no activity to ask for permissions, so
 * a camera or microphone request from the page is granted only for the resources whose Android
 * permission the app already holds (as ControlLinkWebViewActivity maps them), and denied otherwise.
 */
class OverlayWebChromeClient : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest) {
        val context = MyApplication.getInstance()
        if (context == null) {
            request.deny()
            return
        }
        val granted = request.resources.filter { resource ->
            val permission = when (resource) {
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                else -> null
            }
            permission != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
        if (granted.isEmpty()) {
            request.deny()
        } else {
            request.grant(granted.toTypedArray())
        }
    }
}
