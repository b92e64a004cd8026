package com.allania.lvs.connect.orgySetting;

/**
 * From the orgy page to OrgyWebViewActivity: showLoading 0 hides the loading dialog, 1 shows it,
 * any other value loads url.
 */
public class OrgyJoinEvent {
    private final int showLoading;
    private final String url;

    public OrgyJoinEvent(int showLoading, String url) {
        this.showLoading = showLoading;
        this.url = url;
    }

    public int getShowLoading() {
        return showLoading;
    }

    public String getUrl() {
        return url;
    }
}
