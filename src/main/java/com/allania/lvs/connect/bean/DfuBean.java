/*
 * Serializable, so it can be put into an Intent or Bundle extra. Every field defaults to zero,
 * false or null until it is set, so an unfilled bean reads as having no update.
 */
package com.allania.lvs.connect.bean;

import java.io.Serializable;

/**
 * Reply of /app/getUpdate/dfu: whether a firmware update exists for the toy and where it is.
 */
public class DfuBean implements Serializable {
    /**
     * Firmware version as an int; it is 0 when never set.
     */
    private int version;
    /**
     * Only a true value says that an update exists; the other fields describe that update.
     */
    private boolean hasUpdate;
    private String url;
    /**
     * MD5 digest text as the reply gives it, kept next to url; this bean only stores it.
     */
    private String md5;
    private boolean publishPercentMark;
    private String toyDfuName;
    /**
     * A second location field next to url; both are kept exactly as received.
     */
    private String toyDfuUrl;
    private boolean enable3dx;
    private String macI;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isPublishPercentMark() {
        return publishPercentMark;
    }

    public void setPublishPercentMark(boolean publishPercentMark) {
        this.publishPercentMark = publishPercentMark;
    }

    public String getToyDfuName() {
        return toyDfuName;
    }

    public void setToyDfuName(String toyDfuName) {
        this.toyDfuName = toyDfuName;
    }

    public String getToyDfuUrl() {
        return toyDfuUrl;
    }

    public void setToyDfuUrl(String toyDfuUrl) {
        this.toyDfuUrl = toyDfuUrl;
    }

    public boolean isEnable3dx() {
        return enable3dx;
    }

    public void setEnable3dx(boolean enable3dx) {
        this.enable3dx = enable3dx;
    }

    public String getMacI() {
        return macI;
    }

    public void setMacI(String macI) {
        this.macI = macI;
    }
}
