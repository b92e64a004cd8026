/*
 * Shows toasts in two ways. Custom-view toasts are posted to an Activity's UI thread through
 * ToastCompat and respect the static enabled flag. Text toasts go through Toaster, pinned to the
 * bottom with a 200 pixel offset. The app-level variants look up the current activity through
 * MyApplication and show nothing when there is none.
 */
package com.allania.lvs.connect.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hjq.toast.Toaster;

import me.drakeet.support.toast.ToastCompat;

public class T {
    /**
     * Read only by showViewToast when the runnable runs; text toasts shown through Toaster ignore
     * it.
     */
    public static boolean enabled = true;

    public T() {
        // Calling the constructor always fails, so the class is only used through its static
        // methods.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showViewToast(final Context context, final View view) {
        if (context == null) {
            return;
        }
        try {
            // A non-Activity context passes the null check but shows nothing, because only an
            // Activity offers runOnUiThread here.
            if (context instanceof Activity)
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (T.enabled) {
                                // The text is empty because setView below replaces the toast's
                                // content with the caller's view.
                                Toast toast = ToastCompat.makeText(context, "", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 12, 20);
                                toast.setView(view);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors thrown while posting are sent to Crashlytics; errors inside the runnable are
            // only printed.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void showToast(Context context, CharSequence result, int duration) {
        // Gravity is reset on every call. The context and duration arguments are not passed on, so
        // long and short toasts look the same here.
        Toaster.setGravity(Gravity.BOTTOM,0,200);
        Toaster.k(result);

    }

    public static void showLongToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }


    public static void showAppResToast(int textRes) {
        // The message is dropped silently when WearUtils.application is unset or no activity is
        // current.
        Activity activity = WearUtils.application == null ? null : MyApplication.getCurrentActivity();
        if (activity != null)
            T.showToast(activity, activity.getString(textRes), Toast.LENGTH_SHORT);
    }

    public static void showResToast(Context context, int text) {
        showToast(context, context.getString(text), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showAppToast(String text){
        Activity activity = WearUtils.application == null ? null : MyApplication.getCurrentActivity();
        if (activity != null)
            T.showToast(activity, text, Toast.LENGTH_SHORT);
    }

}
