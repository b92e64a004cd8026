/*
 * Writes debug messages to the platform log under one fixed tag; a null message logs as "null".
 */
package com.component.dxutilcode.lib.utils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "DXLog";

    private LogUtils() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
