/*
 * Shared state for a popup and its click listeners. It holds the host Context, the PopupWindow and
 * a device address, which the listeners read through the static getters, and it dims or restores
 * the host window.
 */
package com.allania.lvs.connect.widget;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TestPop {

    public Context context;
    public PopupWindow popupWindow;
    public String address;

    /**
     * An alpha of exactly 1 clears FLAG_DIM_BEHIND and any other value adds it. A non-Activity
     * context makes the cast throw, which is caught, printed and reported to Crashlytics.
     */
    public void setWindowAlpha(float alpha) {
        try {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            if (alpha == 1f) {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            ((Activity) context).getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public static String getAddress(TestPop pop){
        return pop.address;
    }

    public static PopupWindow getPopupWindow(TestPop pop){
        return pop.popupWindow;
    }
}
