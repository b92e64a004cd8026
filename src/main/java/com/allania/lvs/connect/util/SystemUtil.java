/*
 * Reads the device brand and OS release string, and reports whether the app is exempt from battery
 * optimizations.
 */
package com.allania.lvs.connect.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class SystemUtil {

    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }
    public static String getReleaseVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    public static boolean isIgnoringBatteryOptimizations(Context context){
        boolean isIgnoring = false;
        // PowerManager.isIgnoringBatteryOptimizations exists only from API 23, so older devices
        // are reported as exempt.
        if (Build.VERSION.SDK_INT >= 23) {
            String packageName = context.getPackageName();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
        }else{
            isIgnoring =true;
        }

        return isIgnoring;

    }
}
