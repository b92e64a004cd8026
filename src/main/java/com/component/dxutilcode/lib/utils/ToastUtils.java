package com.component.dxutilcode.lib.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /**
     * Shows a short toast on the main thread; null or empty text shows nothing.
     */
    public static void showShort(final String text) {
        final Application app = Utils.getApp();
        if (app == null || text == null || text.isEmpty()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }
    }

    /** Short name of {@link #showShort(String)} used by callers. */
    public static void u(String text) {
        showShort(text);
    }
}
