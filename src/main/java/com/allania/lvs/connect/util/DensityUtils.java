/*
 * Converts dp to pixels with the display density and tells tablets apart by the screen layout size
 * class.
 */
package com.allania.lvs.connect.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * dp to pixel conversion and tablet detection.
 */
public class DensityUtils {

    /**
     * Adding 0.5 before the truncating cast rounds to the nearest pixel: 10 dp at density 2.75
     * gives 27.5 + 0.5, so 28 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /**
     * Large or extra-large screen layout.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
