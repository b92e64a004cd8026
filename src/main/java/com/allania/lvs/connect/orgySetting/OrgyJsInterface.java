package com.allania.lvs.connect.orgySetting;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * The page's bridge "joinSelf": the page tells the app when the user joins or leaves the activity
 * (activity commands from the relay run only while joined), drives the loading dialog, opens
 * another page or closes the screen.
 */
public class OrgyJsInterface {
    private final OrgyWebViewActivity activity;
    private final WebView webView;

    public OrgyJsInterface(OrgyWebViewActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void join() {
        OrgySetting.getInstance().setJoinIn(true);
    }

    @JavascriptInterface
    public void quit() {
        OrgySetting.getInstance().setJoinIn(false);
    }

    @JavascriptInterface
    public boolean isJoinIn() {
        return OrgySetting.getInstance().isJoinIn();
    }

    /**
     * 0 hides the loading dialog, 1 shows it.
     */
    @JavascriptInterface
    public void showLoading(int show) {
        EventBus.getDefault().post(new OrgyJoinEvent(show == 1 ? 1 : 0, null));
    }

    @JavascriptInterface
    public void openUrl(String url) {
        EventBus.getDefault().post(new OrgyJoinEvent(2, url));
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
