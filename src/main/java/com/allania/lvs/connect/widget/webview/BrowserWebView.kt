/*
 * Extends DWebView with its own page and chrome clients, and applies its settings once in the
 * constructor. A listener receives page start, finish, progress, title, error, SSL and permission
 * events. onPageStarted records pageUrl, which JsInterface reads on its bridge thread to decide
 * whether a page may use the bridge. On attach the view finds a LifecycleOwner and mirrors its
 * pause, resume and destroy onto WebView onPause, onResume and releaseWebView. Touch handling
 * tells the parent whether it may take a drag, judged by the drag's direction from the touch-down
 * point, and releaseWebView unlinks the observer and listeners before destroying the view.
 */
package com.allania.lvs.connect.widget.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import java.io.File
import java.lang.reflect.Method
import kotlin.math.abs
import wendu.dsbridge.DWebView

/**
 * Tags each line with the calling thread's name, which shows whether a callback ran on the main
 * thread or on a bridge thread; a null argument is logged as the text null.
 */
internal fun logDebug(obj: Any?) {
    Log.i("BrowserWebView-${Thread.currentThread().name}", obj.toString())
}


class BrowserWebView : DWebView {

    /**
     * Lazy, so the cache directory is not touched until first read; databaseCachePath resolves
     * under it on its own first read.
     */
    private val baseCacheDir: File by lazy {
        File(context.cacheDir, "webView")
    }
    private val databaseCachePath: String by lazy {
        val cacheDir = baseCacheDir
        File(cacheDir, "databaseCache").absolutePath
    }
    /**
     * Bound to the main looper so runOnMainThread can queue work there from any thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * When set before the view attaches, this owner takes precedence over one found from the
     * context; releaseWebView clears it.
     */
    var hostLifecycleOwner: LifecycleOwner? = null
    /**
     * Maps host pause and resume to WebView onPause and onResume, and host destroy to a full
     * releaseWebView.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            destroyHost()
        }

        override fun onPause(owner: LifecycleOwner) {
            pauseHost()
        }

        override fun onResume(owner: LifecycleOwner) {
            resumeHost()
        }
    }
    /**
     * The owner the observer is registered with, kept so that re-attaching to the same owner adds
     * nothing and release can unregister it.
     */
    private var observedLifecycleOwner: LifecycleOwner? = null
    /** URL of the page that last started loading (set on the main thread; the bridge reads it on its own). */
    @Volatile
    var pageUrl: String? = null
    /**
     * Touch-down position, written only on ACTION_DOWN, so every later ACTION_MOVE is measured
     * against it rather than against the previous move.
     */
    var lastTouchX = 0f
    var lastTouchY = 0f
    /**
     * JavaScript dialogs are only logged and then left to the default handling of WebChromeClient.
     */
    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onJsAlert(
            webView: WebView,
            url: String?,
            message: String?,
            jsResult: JsResult
        ): Boolean {
            logDebug("onJsAlert: $webView $message")
            return super.onJsAlert(webView, url, message, jsResult)
        }

        override fun onJsConfirm(
            webView: WebView,
            url: String?,
            message: String?,
            jsResult: JsResult
        ): Boolean {
            logDebug("onJsConfirm: $url $message")
            return super.onJsConfirm(webView, url, message, jsResult)
        }

        override fun onJsPrompt(
            webView: WebView,
            url: String?,
            message: String?,
            defaultValue: String?,
            jsPromptResult: JsPromptResult?
        ): Boolean {
            logDebug("onJsPrompt: $url $message $defaultValue")
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult)
        }

        // There is no super call, so without a listener the request is neither granted nor denied
        // here.
        override fun onPermissionRequest(webView: PermissionRequest) {
            webViewListener?.onPermissionRequest(webView)
        }

        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            super.onProgressChanged(webView, newProgress)
            logDebug("onProgressChanged-$newProgress")
            webViewListener?.onProgressChanged(this@BrowserWebView, newProgress)
        }

        override fun onReceivedTitle(webView: WebView, title: String?) {
            super.onReceivedTitle(webView, title)
            logDebug("onReceivedTitle-$title")
            // A missing title reaches the listener as an empty string.
            webViewListener?.onReceivedTitle(this@BrowserWebView, title ?: "")
        }
    }
    private val viewClient: WebViewClient = object : WebViewClient() {
        // Written in onPageStarted and read in onPageFinished to log the load time in
        // milliseconds.
        private var pageStartTime: Long = 0


        override fun onPageFinished(webView: WebView, url: String?) {
            super.onPageFinished(webView, url)
            logDebug("onPageFinished url-> $url")
            logDebug("onPageFinished UA-> ${webView.settings.userAgentString}")
            // A null url reaches the listener as an empty string; the duration is logged after the
            // listener returns, so it includes the listener's own time.
            webViewListener?.onPageFinished(this@BrowserWebView, url ?: "")
            logDebug("onPageFinished duration： ${System.currentTimeMillis() - pageStartTime}")
        }

        override fun onPageStarted(webView: WebView, url: String?, bitmap: Bitmap?) {
            super.onPageStarted(webView, url, bitmap)
            pageStartTime = System.currentTimeMillis()
            // Set before the listener runs, so the bridge origin check sees the new page as soon
            // as it starts loading.
            pageUrl = url
            // Unlike the other callbacks, this passes the WebView argument and the url as
            // received, possibly null.
            webViewListener?.onPageStarted(webView, url, bitmap)
        }

        override fun onReceivedError(
            webView: WebView?, webResourceRequest: WebResourceRequest?,
            webResourceError: WebResourceError?
        ) {
            super.onReceivedError(webView, webResourceRequest, webResourceError)
            webViewListener?.onReceivedError(webView, webResourceRequest, webResourceError)
        }

        override fun onReceivedSslError(
            webView: WebView,
            sslErrorHandler: SslErrorHandler?,
            sslError: SslError?
        ) {
            logDebug("onReceivedSslError-$sslError")
            // The load is always cancelled first; the listener is only informed and receives a
            // handler that is already cancelled.
            sslErrorHandler?.cancel()
            webViewListener?.onReceivedSslError(webView, sslErrorHandler, sslError)
        }

        // Every resource request goes through WebViewInterceptRequestProxy; a null result lets
        // WebView fetch the resource itself.
        override fun shouldInterceptRequest(webView: WebView, request: WebResourceRequest): WebResourceResponse? =
            WebViewInterceptRequestProxy.shouldInterceptRequest(request)

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            logDebug("shouldOverrideUrlLoading url-> $url")
            // Any navigation is loaded in this same view and reported as handled, so links never
            // hand off to another app or browser.
            webView.loadUrl(url)
            return true
        }
    }
    var webViewListener: WebViewListener? = null

    /**
     * Clients are installed before the settings are configured; the attribute set may be null when
     * the view is created from code.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        webViewClient = viewClient
        webChromeClient = chromeClient
        configureSettings(this)
    }

    /**
     * Tears down in a fixed order: stop lifecycle callbacks first so none reaches a destroyed
     * view, drop the listener and chrome client, detach from any parent, then destroy. Runs when
     * called directly or when the observed owner is destroyed.
     */
    fun releaseWebView() {
        observedLifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        observedLifecycleOwner = null
        hostLifecycleOwner = null
        webViewListener = null
        webChromeClient = null
        (parent as? ViewGroup)?.removeView(this@BrowserWebView)
        destroy()
    }

    private fun pauseHost() {
        logDebug("onHostPause")
        // Reaches WebView.onPause; only the lifecycle observer calls this.
        super.onPause()
    }

    private fun resumeHost() {
        logDebug("onHostResume")
        super.onResume()
    }

    private fun destroyHost() {
        logDebug("onHostDestroy")
        releaseWebView()
    }

    /**
     * On the main thread the runnable runs at once, before this returns; from any other thread it
     * is queued and runs later.
     */
    fun runOnMainThread(runnable: Runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * Translates requested WebView resources into Android permission names: a request for audio
     * and video capture gives RECORD_AUDIO then CAMERA, in request order. Other resource types add
     * nothing, so a request for neither returns an empty list.
     */
    fun mapResourcesToPermissions(webViewPermissionRequest: PermissionRequest): MutableList<String> {
        val permissions = mutableListOf<String>()
        val resources = webViewPermissionRequest.resources
        resources.forEach {
            Log.d("setWebChromeClient", "onPermissionRequest: $it")
            if (it == "android.webkit.resource.AUDIO_CAPTURE") {
                permissions.add(
                    "android.permission.RECORD_AUDIO"
                )
            } else if (it == "android.webkit.resource.VIDEO_CAPTURE") {
                permissions.add(
                    "android.permission.CAMERA"
                )
            }
        }
        return permissions
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        logDebug("onAttachedToWindow : $context")
        ((hostLifecycleOwner ?: findLifecycleOwner(context))?.also {
            addLifecycleObserver(it)
        })
    }

    /**
     * Only steers the parent's permission to intercept; whether this view intercepts is still
     * decided by super. Example: down at (100, 200) and move to (130, 210) gives 30 against 10, so
     * the parent may take the horizontal drag; a move to (105, 240) gives 5 against 40, and the
     * view keeps it.
     */
    override fun onInterceptTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_MOVE -> if (abs(motionEvent.x - lastTouchX) > abs(motionEvent.y - lastTouchY)) {
                // Mostly horizontal drag: let the parent intercept the events
                parent.requestDisallowInterceptTouchEvent(false);
            } else {
                // Mostly vertical drag: keep the events in this view
                parent.requestDisallowInterceptTouchEvent(true);
            }
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = motionEvent.x;
                lastTouchY = motionEvent.y;

                // Claims the gesture at touch-down so the parent cannot take it before the first
                // move shows its direction.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Releases the claim when the gesture ends, so the next gesture starts from the
                // parent's default.
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }

        return super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * Only on API 23 and below, calls a hidden setDrawDuringWindowsAnimating(true) on the root
     * view's parent by reflection; any failure is caught and printed, and nothing changes.
     */
    fun setDrawDuringWindowsAnimating(view: View) {
        if (Build.VERSION.SDK_INT <= 23) {
            try {
                val viewRootImpl: ViewParent = view.rootView.parent
                val method: Method = viewRootImpl.javaClass
                    .getDeclaredMethod("setDrawDuringWindowsAnimating", Boolean::class.java)
                method.isAccessible = true
                method.invoke(viewRootImpl, true)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }

    /**
     * The same owner again returns early, and a different owner replaces the previous one. On
     * adding, androidx replays the states the owner has already reached, so attaching under a
     * resumed owner calls resumeHost at once.
     */
    private fun addLifecycleObserver(lifecycleOwner: LifecycleOwner) {
        logDebug("addLifecycleObserver")
        if (observedLifecycleOwner === lifecycleOwner) return
        observedLifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        observedLifecycleOwner = lifecycleOwner
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Accepts the context itself or, one level down, the base of a MutableContextWrapper; any
     * other wrapper gives null.
     */
    private fun findLifecycleOwner(context: Context): LifecycleOwner? {
        if (context is LifecycleOwner) return context
        return if (context is MutableContextWrapper && context.baseContext is LifecycleOwner) context.baseContext as LifecycleOwner else null
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureSettings(view: BrowserWebView) {
        // The layout editor preview skips configuring settings.
        if (isInEditMode) {
            return
        }
        val webSettings: WebSettings = view.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        view.isSaveFromParentEnabled = true
        view.isSaveEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.savePassword = true
        webSettings.saveFormData = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.safeBrowsingEnabled = false
        }
        webSettings.domStorageEnabled = true
        // Pages load from the network rather than from the HTTP cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setSupportMultipleWindows(false)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Compatibility mode lets the WebView decide which insecure subresources a secure page may
        // load.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        // API 33 and up allow algorithmic darkening; older versions that support FORCE_DARK follow
        // the app's night mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webSettings.isAlgorithmicDarkeningAllowed = true
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // Masks the night bits from uiMode: for example, 0x21 (normal type, night yes) masked
            // with 0x30 gives 0x20, UI_MODE_NIGHT_YES, which turns force dark on.
            val configurationUiMode: Int =
                context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
                    ?: Configuration.UI_MODE_NIGHT_UNDEFINED
            when (configurationUiMode) {
                // An undefined night mode is treated like day, so force dark is turned off.
                Configuration.UI_MODE_NIGHT_UNDEFINED, Configuration.UI_MODE_NIGHT_NO -> WebSettingsCompat.setForceDark(
                    webSettings,
                    WebSettingsCompat.FORCE_DARK_OFF
                )

                Configuration.UI_MODE_NIGHT_YES -> WebSettingsCompat.setForceDark(
                    webSettings,
                    WebSettingsCompat.FORCE_DARK_ON
                )
            }
        }
    }
}
