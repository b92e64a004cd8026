/*
 * Shows a control-link page in a full-screen system overlay and keeps it in step with the link's
 * server status. Construction builds and hides the WebView, exposes a script bridge, registers
 * with ControlLinkChatControl and ControlLinkManagerImpl, and asks for the status. Answers come
 * back to refreshControlLinkInfo, which a 1-second runnable re-runs every seventh tick, and live
 * answers reseed that timer. The ending paths meet in the private endControl, whose shared isEnd
 * flag lets its teardown run once.
 */
package com.allania.lvs.connect.controlLink

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.core.os.HandlerCompat
import com.alibaba.fastjson.JSON
import com.allania.lvs.connect.R
import com.allania.lvs.connect.bean.ControlLinkWebJsBody
import com.allania.lvs.connect.bean.EndControlEvent
import com.allania.lvs.connect.bean.RefreshControlLinkMsgEvent
import com.allania.lvs.connect.bean.socketIo.ControlLinkBean
import com.allania.lvs.connect.bean.socketIo.ControlLinkEndLinkBean
import com.allania.lvs.connect.bean.socketIo.ControlLinkSendEndLinkBean
import com.allania.lvs.connect.socketio.AckListener
import com.allania.lvs.connect.util.CommonUtils
import com.allania.lvs.connect.util.WearUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ControlLinkManagerImpl pushes toy commands and end notices through the ControlLinkListen methods
 * once init registers this instance.
 */
@Keep
@SuppressLint("SetJavaScriptEnabled")
class WebViewOverlay(val activity: Activity, var linkId:String?, val url:String): ControlLinkListen {
    private val windowManager:WindowManager
    /**
     * Lock for the private endControl, which the 3-second fallback reaches on an RxJava
     * computation thread while other paths use the UI thread.
     */
    private val any = Any()
    private var webView: WebView
    private var controlLinkJsInterface: ControlLinkJsInterface? = null
    /**
     * Set by endControl or destroy; late status answers and repeated endings check it.
     */
    private var isEnd = false
    /**
     * true counts cTime up, false counts it down; setTime sets it from expires < 0.
     */
    private var bTime = true
    private var isStart = false
    private var cTime = 0L
    private var expires = -1L
    /**
     * The 3-second fallback from endControl(); it is disposed if another ending runs first.
     */
    private var jumpDisable: Disposable? = null
    private var infoCount = 0
    private val timeHandler:Handler
    init {
        windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        webView = WebView(activity)
        // Async handler on the main looper, so r and its counters stay on the UI thread.
        timeHandler = HandlerCompat.createAsync(Looper.getMainLooper())
        // addView fails, for example, when overlays aren't permitted; the error is only logged and
        // setup goes on.
        try {
            webView.settings.javaScriptEnabled = true
            windowManager.addView(webView, getLayoutParams())
        } catch (e: Exception) {
            Log.e("TAG", "Failed to add WebView to WindowManager", e)
        }
        hide()
        webView.clearCache(true)
        webView.clearHistory()

        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheMaxSize((1024 * 1024 * 8).toLong()) // 设置缓存大小为8MB
        webSettings.allowFileAccess = true
        webSettings.setAppCacheEnabled(true)
        val appCachePath: String = "${activity.cacheDir.absolutePath}/webcache"
        webSettings.setAppCachePath(appCachePath)
        webSettings.databasePath = appCachePath
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.databaseEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        controlLinkJsInterface = ControlLinkJsInterface(activity, webView)
        webView.loadUrl(getUrlString(url))
        controlLinkJsInterface?.let { webView.addJavascriptInterface(it, "controlink") }
        ControlLinkChatControl.getInstance().start(controlLinkJsInterface, linkId)
        ControlLinkManagerImpl.getInstance().setListener(this)
        webView.webChromeClient = OverlayWebChromeClient()
        webView.webViewClient = OverlayWebViewClient()
        refreshControlLinkInfo()
    }

    /**
     * May be reached from the fallback thread, so only the flag and handler cleanup run at once;
     * window and WebView work is posted to the UI thread.
     */
    fun destroy() {
        // a destroyed overlay handles no pending status answer and no timer tick
        isEnd = true
        timeHandler.removeCallbacksAndMessages(null)
        activity.runOnUiThread {
            ControlLinkManagerImpl.getInstance().setWebViewOverlay(null)
            controlLinkJsInterface = null
            jumpDisable = null
            ControlLinkManagerImpl.getInstance().setListener(null)
            kotlin.runCatching { windowManager.removeView(webView) }
            if(!webView.isAttachedToWindow){
                return@runOnUiThread
            }
            kotlin.runCatching {
                webView.clearCache(true)
                webView.removeAllViews()
                webView.clearHistory()
                webView.destroy()
            }
        }
    }

    /**
     * A local end request: it sends the end message and falls back to ending after 3 seconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEndControlEvent(event: EndControlEvent?){
        Log.d("ChangeEmail", "end control link")
        endControl()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshControlLinkMsgEvent?) {
        refreshControlLinkInfo()
    }

    /**
     * After 3 seconds it ends with the expired text and no finish page, unless another ending has
     * disposed the timer or set isEnd first.
     */
    private fun endControl() {
        ControlLinkManagerImpl.getInstance().sendSocketMessage(ControlLinkSendEndLinkBean(linkId))
        jumpDisable = Observable.timer(3, TimeUnit.SECONDS).subscribe {
            val content =
                activity.getString(R.string.control_link_expired)
            endControl(content, false, false)
        }
    }

    private fun refreshControlLinkInfo() {
        // A null response changes nothing and failures are ignored, so the next tick or refresh
        // event is the only retry.
        ControlLinkManagerImpl.getInstance().requestControlLinkMsg(this.linkId, object : AckListener {
            override fun onSuccess(responseData: String?) {
                activity.runOnUiThread {
                    if (isEnd) return@runOnUiThread
                    Log.e("control link TAG","suc: $responseData")
                    val bean = responseData?.let {
                        JSON.parseObject(it, ControlLinkBean::class.java)
                    }
                    if (bean != null) {
                        // Status 1 ends with the in-use text and the finish page, never as banned.
                        if(bean.linkStatus == 1){
                            val content = activity.getString(R.string.notification_control_link_in_use)
                            endControl(content, true, false)
                        } else if(bean.linkStatus == 2) {
                            val contentControlled = activity.getString(R.string.control_link_expired)
                            val contentControlledAuto = activity.getString(R.string.link_auto_end_controllee_des)
                            val contentController =
                                activity.getString(R.string.session_ended_notification)
                            var isBanned = false
                            var content:String? = null
                            if(bean.punishment != null){
                                isBanned = bean.punishment.isControllerBanned
                                content = if(isBanned){
                                    contentControlledAuto
                                }else{
                                    contentControlled
                                }
                            }
                            if(!isBanned){
                                if(bean.endInfo != null){
                                    if(bean.endInfo.endPersonType == 2){
                                        content = contentController + contentControlled
                                    }
                                }
                            }
                            endControl(content?:"", true, isBanned)
                        } else {
                            // Any other status is live and reseeds the timer from the link data.
                            bean.link?.let { setTime(it) }
                        }
                    }
                }
            }

            override fun onFailure(e: Throwable?) {
            }

        })
    }

    /**
     * A URL starting with http in any letter case is kept; other non-empty values get WearUtils.d
     * prepended, and an empty string returns as is.
     */
    private fun getUrlString(url: String): String {
        var urlString = url
        if (urlString.isNotEmpty()) {
            val lowerCaseTemp = urlString.lowercase(Locale.getDefault())
            if (!lowerCaseTemp.startsWith("http")) {
                urlString = WearUtils.d + urlString
            }
        }
        return urlString
    }

    /**
     * API 26 and up need TYPE_APPLICATION_OVERLAY; FLAG_NOT_FOCUSABLE leaves key input with the
     * window beneath, and TRANSLUCENT lets transparent page areas show it.
     */
    private fun getLayoutParams(): WindowManager.LayoutParams {
        val params: WindowManager.LayoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.CENTER

        return params
    }


    fun show(){
        webView.visibility = View.VISIBLE
    }

    private fun hide(){
        webView.visibility = View.GONE
    }

    /**
     * Each second a started timer moves cTime one step (counting down stops at 0); on the 7th tick
     * infoCount passes 6, resets to 0 and refreshes the status, so polling runs about every 7
     * seconds.
     */
    val r: Runnable = object : Runnable {
        override fun run() {
            if (isStart) {
                if (bTime) {
                    cTime += 1
                } else {
                    cTime = (cTime - 1).coerceAtLeast(0)
                }
            }
            infoCount++
            if(infoCount > 6){
                infoCount = 0
                refreshControlLinkInfo()
            }
            timeHandler.postDelayed(this, 1000)
        }
    }

    /**
     * Removing r first keeps one tick chain rather than one per refresh. Example: expires -1
     * counts up from leftControlTime, while expires 300 counts down.
     */
    fun setTime(bean: ControlLinkBean.LinkBean) {
        isStart = bean.isIsStart
        expires = bean.expires
        timeHandler.removeCallbacks(r)
        bTime = expires < 0
        cTime = bean.leftControlTime
        timeHandler.postDelayed(r, 1000)
    }

    /**
     * After destroy the bridge is null and commands are dropped.
     */
    override fun toyCommand(bean: ControlLinkWebJsBody?) {
        controlLinkJsInterface?.sendToH5(bean, true)
    }

    /**
     * Ignored for a null bean, or once linkId is null or empty, as the first ending leaves it.
     * Banned gives the auto-end text, endPersonType 2 gives session_ended plus expired, and
     * anything else gives expired.
     */
    override fun endControl(bean: ControlLinkEndLinkBean?) {
        activity.runOnUiThread {
            if (this.linkId == null || this.linkId?.isEmpty() == true) {
                return@runOnUiThread
            }
            if (bean != null) {
                var isBanned = bean.isControllerBanned;
                var content:String
                if(isBanned){
                    content = activity.getString(R.string.link_auto_end_controllee_des)
                }else if(bean.endPersonType == 2){
                    val contentPre = activity.getString(R.string.session_ended_notification)
                    val contentId = activity.getString(R.string.control_link_expired)
                    content = contentPre + contentId
                }else{
                    content = activity.getString(R.string.control_link_expired)
                }
                endControl(content, true, bean.isControllerBanned)
            }
        }

    }

    /**
     * Dismissing the manager's dialog and unregistering happen on every call; what follows the
     * isEnd check runs only for the first ending.
     */
    private fun endControl(content:String?, needShowFinishPage:Boolean, isBanned:Boolean){
        synchronized(any){
            val dialog = ControlLinkManagerImpl.getInstance().getDialog()
            if (dialog != null) {
                dialog.dismiss()
            }
            ControlLinkManagerImpl.getInstance().setWebViewOverlay(null)
            if (isEnd) {
                return
            }
            isEnd = true
            timeHandler.removeCallbacksAndMessages(null)

            if(needShowFinishPage){
                val bundle = Bundle()
                bundle.putString("content", content)
                bundle.putBoolean("isBanned", isBanned)
                CommonUtils.startActivityWithBundle(activity, ControlLinkEndActivity::class.java, bundle)
            }

            // Cancels a pending fallback; an already disposed one is just dropped.
            if (jumpDisable != null) {
                if (jumpDisable?.isDisposed == true) {
                    jumpDisable = null
                }
                jumpDisable?.dispose()
            }
            ControlLinkChatControl.getInstance().reset()
            ControlInstance.getInstance().stop()
            // Clearing linkId makes later endControl(bean) notices return early.
            this.linkId = null
            destroy()
        }
    }
}
