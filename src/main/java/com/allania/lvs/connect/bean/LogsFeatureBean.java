/*
 * Tracks one use of an action named by the constants below. It keeps a start time taken from
 * DateUtils.now when it is constructed, a bounce value that starts at 1 and a crash count that
 * starts at 0. LogsFeatureHistroy later copies these values into a record that adds an end time.
 */
package com.allania.lvs.connect.bean;

import com.allania.lvs.connect.util.DateUtils;

public class LogsFeatureBean {

    public static String ACTION_BROWSER = "Browser";
    public static String ACTION_SCAN_QR = "Scan QR";
    public static String ACTION_TOYS = "Toys";
    public static String ACTION_ACCOUNTS = "Accounts";
    public static String ACTION_CONTROL_LINK = "Control Link";

    public String action;

    public long start;

    public int bounce = 1;

    public int crash = 0;

    public LogsFeatureBean(String action) {
        this.action = action;
        this.start = DateUtils.now().getTime();
        this.bounce = 1;
        this.crash = 0;
    }

    public String getAction() {
        return action;
    }

    public long getStart() {
        return start;
    }

    public int getBounce() {
        return bounce;
    }

    public int getCrash() {
        return crash;
    }

    /**
     * Sets bounce to 0. This is the only method that changes bounce after construction, and
     * calling it again has no further effect.
     */
    public void hasBounce() {
        this.bounce = 0;
    }


    public void setCrash(int crash) {
        this.crash = crash;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
