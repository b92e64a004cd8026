/*
 * Hosts a BrowserWebView with back, forward, refresh and home buttons and a progress bar. The
 * binding is inflated once per fragment instance and returned by every onCreateView, so the same
 * WebView outlives view recreation, and onViewCreated runs initWebView only the first time.
 * initWebView wires the listener, loads the home page and hooks up the buttons. After that, the
 * listener drives the progress bar and calls updateNavButtons after each finished page. Web
 * permission requests are mapped to runtime permissions and requested through XXPermissions before
 * being granted.
 */
package com.allania.lvs.connect.works.browser

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.allania.lvs.connect.BaseFragment
import com.allania.lvs.connect.MainActivity
import com.allania.lvs.connect.R
import com.allania.lvs.connect.bean.LogsFeatureBean
import com.allania.lvs.connect.databinding.FragmentBrowserBinding
import com.allania.lvs.connect.util.MyApplication
import com.allania.lvs.connect.util.WearUtils
import com.allania.lvs.connect.widget.webview.BrowserWebView
import com.allania.lvs.connect.widget.webview.JsInterface
import com.allania.lvs.connect.widget.webview.WebViewListener

/**
 * mainActivity defaults to whatever MyApplication returns at construction time and is read only by
 * logBrowserAction.
 */
class BrowserFragment (val mainActivity: MainActivity = MyApplication.getMainActivity()): BaseFragment() {
    companion object {
    }

    /**
     * The binding is lazy, so the first onCreateView inflates it and later calls return the same
     * views, including the already loaded WebView.
     */
    private val binding by lazy { FragmentBrowserBinding.inflate(layoutInflater) }

    /**
     * Guards against a second initWebView, which would load the home page again and register the
     * listener and click handlers again.
     */
    private var webViewInitialized = false

    /**
     * Replaces whatever feature record the activity holds with a fresh browser-action record.
     */
    fun logBrowserAction() {
        mainActivity.logsFeatureBean = LogsFeatureBean(LogsFeatureBean.ACTION_BROWSER)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(binding: FragmentBrowserBinding) {
        binding.webView.settings.apply {
            // Appends to the stock agent, so an agent X becomes "X Connect/<versionName>" and
            // pages can recognise the app.
            val defaultUA = userAgentString
            userAgentString = defaultUA + " Connect/" + WearUtils.versionName

        }

        binding.webView.addJavascriptObject(JsInterface(binding.webView), "")
        binding.webView.webViewListener = object : WebViewListener {
            // These super calls reach WebViewListener's empty default bodies, so only overrides
            // with extra lines change behaviour.
            override fun onReceivedTitle(webView: BrowserWebView, title: String) {
                super.onReceivedTitle(webView, title)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // The bar is shown at each page start and hidden again in onPageFinished.
                this@BrowserFragment.binding.progressIndicator.setVisibility(View.VISIBLE)

            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // Asks on the main thread for the mapped runtime permissions. It grants every
            // requested resource only when all of them are granted, and a denial denies the web
            // request.
            override fun onPermissionRequest(request: PermissionRequest) {
                val permissions: MutableList<String> =
                    binding.webView.mapResourcesToPermissions(request)
                // When no runtime permission maps to the requested resources, the user is not
                // prompted and the request is denied.
                if (permissions.isEmpty()) {
                    request.deny()
                    return
                }
                binding.webView.runOnMainThread {
                    XXPermissions.with(this@BrowserFragment)
                        .permission(permissions)
                        .request(object : OnPermissionCallback {
                            override fun onDenied(permissions: List<String?>, never: Boolean) {
                                super.onDenied(permissions, never)
                                request.deny()
                            }

                            // With a partial grant, this callback neither grants nor denies the
                            // request.
                            override fun onGranted(permissions: List<String?>, all: Boolean) {
                                if (all) {
                                    request.grant(request.resources)
                                }
                            }
                        })
                }

            }

            override fun onProgressChanged(webView: BrowserWebView, progress: Int) {
                super.onProgressChanged(webView, progress)

                this@BrowserFragment.binding.progressIndicator.setProgress(progress)

            }

            override fun onPageFinished(webView: BrowserWebView, url: String) {
                super.onPageFinished(webView, url)

                // INVISIBLE rather than GONE keeps the bar's layout space, so the page does not
                // shift when loading ends.
                this@BrowserFragment.binding.progressIndicator.setVisibility(View.INVISIBLE)
                // The new page may have changed the back/forward history, so the buttons are
                // refreshed here.
                updateNavButtons(this@BrowserFragment.binding)


            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }
        }
        // Sets the initial button state before the first page loads; later updates come from
        // onPageFinished.
        updateNavButtons(binding)
        binding.webView.loadUrl(WearUtils.browserHome)

        binding.ivBack.setOnClickListener {
            // Checked again here because the clickable flag is only refreshed after a page
            // finishes, so it can be stale until then.
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            }

        }
        binding.ivNext.setOnClickListener {
            if (binding.webView.canGoForward()) {
                binding.webView.goForward()
            }
        }
        binding.ivRefresh.setOnClickListener {
            // 重新加载当前页面
            binding.webView.reload()
        }
        binding.ivHome.setOnClickListener {
            binding.webView.loadUrl(WearUtils.browserHome)
        }


    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!webViewInitialized) {
            initWebView(binding)
            webViewInitialized = true
        }

    }


    /**
     * Each button's icon and clickable flag follow canGoBack or canGoForward. On a first page with
     * no history, for example, both buttons show their disabled icons and ignore clicks.
     */
    private fun updateNavButtons(binding: FragmentBrowserBinding) {
        binding.ivBack.setImageResource(if (binding.webView.canGoBack()) R.mipmap.icon_left_enable else R.mipmap.icon_left_disable)
        binding.ivBack.isClickable = binding.webView.canGoBack()
        binding.ivNext.setImageResource(if (binding.webView.canGoForward()) R.mipmap.icon_right_enable else R.mipmap.icon_right_disable)
        binding.ivNext.isClickable = binding.webView.canGoForward()
    }

}
