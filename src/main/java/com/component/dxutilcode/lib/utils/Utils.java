package com.component.dxutilcode.lib.utils;

import android.app.Application;

/**
 * Holds the application for the component utilities.
 */
public final class Utils {
    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
