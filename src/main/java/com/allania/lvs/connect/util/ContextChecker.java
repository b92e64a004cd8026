/*
 * Decides whether a Context can still be used. Null is never alive. Off the main thread, and for
 * an Application, every context counts as alive. On the main thread, activities are tested with
 * isDestroyed, and other ContextWrappers are unwrapped to their base context and tested again.
 */
package com.allania.lvs.connect.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.util.Util;

public class ContextChecker {

    @TargetApi(17)
    public static boolean isActivityAlive(@NonNull Activity activity) {
        // isDestroyed exists only from API 17, so below that every activity counts as alive.
        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
    }

    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        } else if (Util.isOnMainThread() && !(context instanceof Application)) {
            if (context instanceof FragmentActivity) {
                return isFragmentActivityUsable((FragmentActivity)context);
            } else if (context instanceof Activity) {
                return isActivityUsable((Activity)context);
            } else {
                if (context instanceof ContextWrapper) {
                    ContextWrapper contextWrapper = (ContextWrapper)context;
                    // Recursion follows getBaseContext down the wrapper chain; for example, a
                    // ContextThemeWrapper around an Activity is judged by that Activity.
                    if (contextWrapper.getBaseContext().getApplicationContext() != null) {
                        return isContextAlive(contextWrapper.getBaseContext());
                    }
                }

                return true;
            }
        } else {
            return true;
        }
    }

    @NonNull
    public static boolean isActivityUsable(@NonNull Activity activity) {
        // On a background thread, isContextAlive returns true at once for the application context,
        // so destruction is only checked on the main thread.
        return Util.isOnBackgroundThread() ? isContextAlive(activity.getApplicationContext()) : isActivityAlive(activity);
    }

    @NonNull
    public static boolean isFragmentActivityUsable(@NonNull FragmentActivity activity) {
        return Util.isOnBackgroundThread() ? isContextAlive(activity.getApplicationContext()) : isActivityAlive(activity);
    }
}
