package com.allania.lvs.connect.orgySetting;

/**
 * The orgy activity setting (the data of the setting reply): the fixed button on the main screen
 * (fixedBtnEntrance 1 = shown, its title and image), the banner on the Devices tab, and the page
 * the button and banner open (url, relative ones against WearUtils.baseUrl, with its title).
 */
public class OrgySettingEvent {
    private int fixedBtnEntrance;
    private String fixedBtnImg;
    private String fixedBtnTitle;
    private boolean showBanner;
    private String url;
    private String title;

    public int getFixedBtnEntrance() {
        return fixedBtnEntrance;
    }

    public String getFixedBtnImg() {
        return fixedBtnImg;
    }

    public String getFixedBtnTitle() {
        return fixedBtnTitle;
    }

    public boolean isShowBanner() {
        return showBanner;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
