/*
 * Test popup with four buttons that overwrite the app's gToken and rToken. Each button writes both
 * the static WearUtils field and the preferences entry under gen_token_Key or r_token_Key, and its
 * toast reports the token as set to expired or to an error. The refresh buttons encrypt a fixed
 * value with AESUtil.encryptWithStoredKey before storing it, while the error buttons store fixed
 * strings unchanged. The constructor only builds the popup; show centers it and dims the host
 * window to 0.7, and dismissing restores full opacity.
 */
package com.allania.lvs.connect.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.AESUtil;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.T;
import com.allania.lvs.connect.util.WearUtils;

public class TestTokenPop {
    public PopupWindow popupWindow;
    public Context context;
    public View contentView;
    public TextView gRefreshView;
    public TextView rRefreshView;
    public TextView gErrorView;
    public TextView rErrorView;

    /**
     * Inputs that the refresh buttons pass through encryptWithStoredKey; this class never stores
     * them unencrypted.
     */
    public String rTokenValue = "4C26F1FF076BDDB18829AF055F116C09";
    public String gTokenValue = "SNOxc0YPvxD5fZd66jrXsG4rjBvlYSCLkJCKOY42XbtSidJNYKLmjHwzkYEWCo8XFhFeXiED2+2Vd5KB3lkfK6oYtR3qk5dnPqMCvshb5Z9T/P9OOK6n4OHxnZGqdK9MKYn+qR2RRA7vU2QY6JdIeQ==";

    /**
     * Builds the popup but does not display it; call show for that.
     */
    public TestTokenPop(Context context) {
        this.context = context;
        initPopup();
    }

    /**
     * An alpha of exactly 1 clears dimming and any other value adds FLAG_DIM_BEHIND. A failed cast
     * from a non-Activity context is caught and reported to Crashlytics.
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

    public void initPopup() {
        popupWindow = new PopupWindow(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.pop_test_gtoken, null);
        gRefreshView = contentView.findViewById(R.id.g_reflash);
        rRefreshView = contentView.findViewById(R.id.r_reflash);
        gErrorView = contentView.findViewById(R.id.g_error);
        rErrorView = contentView.findViewById(R.id.r_error);
        gRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.showShortToast(context, "gToken 已改为过期状态");
                // The static field and the preferences entry are given the same value, so readers
                // of either see the change.
                WearUtils.gToken = AESUtil.encryptWithStoredKey(gTokenValue);
                SPUtils.putString(WearUtils.appContext, "gen_token_Key", WearUtils.gToken);
            }
        });
        rRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.showShortToast(context, "rToken 已改为过期状态");
                WearUtils.rToken = AESUtil.encryptWithStoredKey(rTokenValue);
                SPUtils.putString(WearUtils.appContext, "r_token_Key", WearUtils.rToken);
            }
        });
        gErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.showShortToast(context, "gToken 已改为错误");
                // Stored without encryption, unlike the value written by the refresh buttons.
                WearUtils.gToken = "SC37ugFkIb+P0wnjkZI0fel7yHunVByXnRJfKbGps8o5jwz98AHyC6P7j3QVpXRWe75/mJS9I4eLikXQqM5hhUpIxiY0FfQFM7pBkGHRM5uegAkMLTcs+R68oLqbQL3VMTBpV4hSfyj2JRSpT4Ou/ZV+IWXvM/OpnJ4G8v4rujRid8D8FZ692f/D0JTvGVIQ2eFQKekBytiYSel7IxL8vlg==";
                SPUtils.putString(WearUtils.appContext, "gen_token_Key", WearUtils.gToken);
            }
        });
        rErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.showShortToast(context, "rToken 已改为错误");
                WearUtils.rToken = "Sd6EpTWprjp0i7t09Rc803ls00MgMo7P/aMJdLOViM0bSoqMOyXKdReOFejD2yPa1";
                SPUtils.putString(WearUtils.appContext, "r_token_Key", WearUtils.rToken);
            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        // A transparent background, together with the focusable and outside-touchable settings,
        // lets outside touches and the back key dismiss the popup without drawing a frame.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Undoes the 0.7 dimming applied by show, however the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    public void show() {
        try {
            // Shows the popup only on an Activity that is not finishing, and a repeat call while
            // it is already showing does nothing.
            if (popupWindow != null && context instanceof Activity && !((Activity) context).isFinishing() && !popupWindow.isShowing()) {
                setWindowAlpha(0.7f);
                popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                // -1 selects PopupWindow's default animation style.
                popupWindow.setAnimationStyle(-1);
            }
        } catch (Exception e) {
            // Any failure while showing is printed and reported to Crashlytics instead of reaching
            // the caller.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
