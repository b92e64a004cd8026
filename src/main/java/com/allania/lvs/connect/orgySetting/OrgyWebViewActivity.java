/*
 * Shows a web page in a WebView that is built in code and added to a frame layout, with an action
 * bar title, a back button, a progress dialog and a JavaScript bridge named "joinSelf". onCreate
 * reads the "title", "tag", "from" and "url" extras, turns a relative URL into an absolute one,
 * loads it, and decides where each later link goes. The progress dialog is shared state: it opens
 * at startup, closes when a page finishes or errors, and OrgyJoinEvent messages can hide it, show
 * it or start a new load. Those events arrive over EventBus between the register call in onCreate
 * and the unregister call in onDestroy. If setup throws, a dialog offers to restart at
 * FlashActivity and exit the app.
 */
package com.allania.lvs.connect.orgySetting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.allania.lvs.connect.BaseActivity;
import com.allania.lvs.connect.FlashActivity;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.CommonUtils;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrgyWebViewActivity extends BaseActivity {

    @BindView(R.id.actionbar_back)
    public ImageButton actionbarBack;
    @BindView(R.id.actionbar_title)
    public TextView actionbarTitle;
    private String tag;
    /**
     * Created at runtime rather than inflated, so it stays null if the WebView constructor throws,
     * which is why the handlers below check it.
     */
    private WebView browser;
    /**
     * Assigned only after the WebView setup succeeds, so it can be null in onMessageEvent and
     * onDestroy.
     */
    private ProgressDialog loading;
    // Non-zero means MainActivity is opened when leaving this page
    private int from = 0;
    private FrameLayout frameLayout;
    /**
     * The resolved first URL, kept as the host reference for shouldOverrideUrlLoading.
     */
    private String startUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_help_frequent);
        ButterKnife.bind(this);
        // Needed for onMessageEvent to receive events; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        actionbarTitle.setText(intent.getStringExtra("title"));
        tag = intent.getStringExtra("tag");
        from = intent.getIntExtra("from", 0);
        try {
            frameLayout = findViewById(R.id.frame_layout);
            browser = new WebView(this);
            frameLayout.addView(browser);
            // Clearing the cache and history means every open starts with no cached pages and no
            // back history.
            browser.clearCache(true);
            browser.clearHistory();
            browser.requestFocus();
            WebSettings webSettings = browser.getSettings();
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath() + "/webcache");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Mixed-content modes only exist from API 21, hence the version check.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setJavaScriptEnabled(true);
            String url = intent.getStringExtra("url");
            // Relative paths are resolved against the app's base URL
            if (WearUtils.isNullOrEmpty(url) || url.toLowerCase().startsWith("http")) {
                url = intent.getStringExtra("url");
            } else {
                url = WearUtils.baseUrl + intent.getStringExtra("url");
            }
            startUrl = url;
            browser.loadUrl(url);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // The page's scripts reach this object as window.joinSelf. It is also handed to the
            // OrgySetting singleton so that code outside this activity can use the same bridge.
            OrgyJsInterface joinSelf = new OrgyJsInterface(this, browser);
            browser.addJavascriptInterface(joinSelf, "joinSelf");
            OrgySetting.getInstance().addJavascriptInterface(joinSelf);
            // Only forwards the title to super, so the action bar keeps the title from the intent.
            browser.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            // Every branch ends the activity, and first opens MainActivity when "from" is
            // non-zero; when the page has history it also steps back before finishing.
            actionbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (browser == null) {
                        if (from != 0) {
                            CommonUtils.startActivity(OrgyWebViewActivity.this, MainActivity.class);
                        }
                        finish();
                        return;
                    }
                    if (!TextUtils.isEmpty(browser.getOriginalUrl()))
                        Log.d("OrgyTestLogo", browser.getOriginalUrl());
                    if (browser.canGoBack()) {
                        browser.goBack();
                        if (from != 0) {
                            CommonUtils.startActivity(OrgyWebViewActivity.this, MainActivity.class);
                        }
                        finish();
                    } else {
                        if (from != 0) {
                            CommonUtils.startActivity(OrgyWebViewActivity.this, MainActivity.class);
                        }
                        finish();
                    }
                }
            });
            // An indeterminate, cancelable dialog with an empty title, shown while the first page
            // loads.
            loading = ProgressDialog.show(this, "", getString(R.string.common_loading), true, true);
            browser.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Page callbacks can arrive after the activity starts closing; returning early
                    // avoids touching a dialog whose window is going away.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Log.e(OrgyUtil.TAG, "onPageFinished: " + url);
                    if (loading.isShowing()) {
                        // Dismissal is delayed by 100 ms on the application handler, so the state
                        // is checked again inside the Runnable.
                        WearUtils.application.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                if (loading.isShowing()) {
                                    loading.dismiss();
                                }
                            }
                        }, 100);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (WearUtils.isSameHost(url, startUrl, WearUtils.baseUrl)) {
                            view.loadUrl(url);
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                Log.e(OrgyUtil.TAG, "open url failed: " + url);
                            }
                        }
                    } else {
                        return true;
                    }
                    return true;
                }
            });
        } catch (Exception ee) {
            // Reports the setup failure to Crashlytics before showing the fallback dialog.
            FirebaseCrashlytics.getInstance().recordException(ee);
            Log.d("MyApplication", "当前进程id：" + android.os.Process.myPid());
            CommonDialog commonDialog = new CommonDialog(this, "Page cannot be displayed. Please try again.", WearUtils.application.getString(R.string.common_ok), false, false, new CommonDialog.ClickListener() {
                @Override
                public void doConfirm() {
                    // Confirming restarts the app at FlashActivity in a new, cleared task, then
                    // exits the current app.
                    Intent i = new Intent(OrgyWebViewActivity.this, FlashActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    MyApplication.exitApp();
                }

                @Override
                public void doCancel() {
                }
            });
            commonDialog.show();
            commonDialog.styleConfirmButtonPink();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery before the views below are torn down.
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps the dialog from outliving its window.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        if (browser != null) {
            // The WebView is removed from its parent first, because destroy expects a WebView that
            // is no longer attached.
            ViewGroup parent = (ViewGroup) browser.getParent();
            if (parent != null) {
                parent.removeView(browser);
            }
            browser.clearCache(true);
            browser.removeAllViews();
            browser.clearHistory();
            browser.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (browser == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && browser.canGoBack()) {
            browser.goBack();
            if (from != 0) {
                CommonUtils.startActivity(this, MainActivity.class);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OrgyJoinEvent event) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Null when onCreate failed before creating the dialog.
        if (loading == null) {
            return;
        }
        if (event.getShowLoading() == 0) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
        } else if (event.getShowLoading() == 1) {
            if (!loading.isShowing()) {
                loading.show();
            }
        } else {
            if (browser == null) {
                return;
            }
            if (!WearUtils.isNullOrEmpty(event.getUrl())) {
                if (!loading.isShowing()) {
                    loading.show();
                }
                browser.loadUrl(event.getUrl());
            }
        }
    }
}
