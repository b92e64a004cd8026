/*
 * Reports whether the app registered in Utils is a debuggable build; it answers false when no
 * application has been set yet or its ApplicationInfo is null.
 */
package com.component.dxutilcode.lib.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * True when the running app is a debuggable build.
     */
    public static boolean isAppDebug() {
        Application app = Utils.getApp();
        if (app == null) {
            return false;
        }
        ApplicationInfo info = app.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
