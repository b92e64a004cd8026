/*
 * All four values come in through the constructor and are only read afterwards, since the class
 * has no setters.
 */
package com.allania.lvs.connect.bean;

/**
 * A stored website whose account was logged in on another device.
 */
public class RemoveWebsiteDataBean {
    private String userType;
    private String deviceName;
    private Website website;
    private String loginTime;

    /**
     * Stores the Website reference as given, not a copy, so later changes to that object show
     * through getWebsite(); no argument is checked for null.
     */
    public RemoveWebsiteDataBean(String userType, String deviceName, Website website, String loginTime) {
        this.userType = userType;
        this.deviceName = deviceName;
        this.website = website;
        this.loginTime = loginTime;
    }

    public String getUserType() {
        return userType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Website getWebsite() {
        return website;
    }

    public String getLoginTime() {
        return loginTime;
    }
}
