package com.allania.lvs.connect.orgySetting;

/**
 * Log tag of the orgy screens.
 */
public class OrgyUtil {
    public static final String TAG = "OrgyUtil";
}
