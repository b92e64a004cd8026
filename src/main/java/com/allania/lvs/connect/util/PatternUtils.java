package com.allania.lvs.connect.util;

/**
 * Switch for the status prompt of the long-connection service.
 */
public class PatternUtils {
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        PatternUtils.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
