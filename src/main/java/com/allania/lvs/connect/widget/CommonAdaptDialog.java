/*
 * Shows a confirm/cancel dialog built from the common_adapt_dialog layout, with a message, two
 * button labels and optional listeners. The constructor only stores settings. The layout is
 * inflated and wired in initView, which onCreate calls, so public flags such as isHtml,
 * showCancelButton and dismissOnClick must be set before the dialog is first created. A confirm
 * click goes through checkListener, then clickListener, then an optional dismiss; a cancel click
 * skips the check. Only the window width is set, from the width field.
 */
package com.allania.lvs.connect.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.DensityUtils;
import com.allania.lvs.connect.util.WearUtils;

/**
 * 统一的对话框封装
 *
 */
public class CommonAdaptDialog extends Dialog {

    public int                  height = 190;
    /**
     * Passed through DensityUtils.dpToPx in updateWindowWidth to give the window width.
     */
    public int                  width  = 320;

    public Context              context;
    public ClickListener        clickListener;
    public CheckListener        checkListener;
    public String               message;
    public String               confirmText;
    public String               cancelText;
    public boolean              cancelable;
    public boolean              showCancelButton    = true;

    /**
     * When true, either button dismisses the dialog after its listener runs. When false,
     * dismissing is left to the listener or the caller.
     */
    public boolean              dismissOnClick      = true;

    public TextView confirmButton     = null;
    public TextView cancelButton      = null;
    public TextView contentText       = null;
    public TextView titleText         = null;

    public LinearLayout contentLayout;
    public View buttonsView;
    public View bottomLine;

    /**
     * Read once in initView: true renders message through Html.fromHtml instead of as plain text.
     */
    public boolean              isHtml              = false;

    public interface ClickListener {
        void doConfirm();

        void doCancel();
    }
    /**
     * Optional gate on the confirm button. When it is set and canConfirm returns false, the click
     * is ignored, nothing is notified and the dialog stays open.
     */
    public interface CheckListener{
        boolean canConfirm();
    }

    /**
     * If WearUtils.isEmpty reports confirmText or cancelText empty, that label falls back to the
     * common_confirm or common_cancel string from WearUtils.appContext. No views are created here.
     */
    public CommonAdaptDialog(Context context, String message, String confirmText, String cancelText, boolean cancelable,
                             ClickListener clickListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelText = WearUtils.isEmpty(cancelText) ? WearUtils.appContext.getString(R.string.common_cancel) : cancelText;
        this.cancelable = cancelable;
    }

    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.common_adapt_dialog, null);
        setContentView(view);
        confirmButton = view.findViewById(R.id.done);
        cancelButton = view.findViewById(R.id.cancel);
        contentText = view.findViewById(R.id.text);
        titleText = view.findViewById(R.id.tv_text_title);
        contentLayout = findViewById(R.id.dialog_content);
        buttonsView = view.findViewById(R.id.dialog_btns);
        bottomLine = view.findViewById(R.id.bottom_v_line);

        if (isHtml) {
            contentText.setText(Html.fromHtml(message));
        } else {
            contentText.setText(message);
        }
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // The check runs first, so a rejected confirm neither calls doConfirm nor
                // dismisses.
                if(checkListener != null && !checkListener.canConfirm()){
                    return;
                }
                if (clickListener != null) {
                    clickListener.doConfirm();
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });

        // Single-button mode hides cancel and its divider, then gives confirm the single-button
        // text color and background.
        if (!showCancelButton) {
            cancelButton.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            confirmButton.setTextColor(context.getResources().getColorStateList(R.color.common_dialog_btn_text_selector));
            confirmButton.setBackgroundResource(R.drawable.common_dialog_single_btn_selector);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                if (clickListener != null) {
                    clickListener.doCancel();
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
        // One flag controls both outside-touch and back-key cancellation. Neither path calls
        // doCancel, which only the cancel button triggers.
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
        updateWindowWidth();
    }

    /**
     * Reads the window's current attributes, replaces only the width with width passed through
     * DensityUtils.dpToPx, and writes them back. Returns this for chaining.
     */
    public Dialog updateWindowWidth() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        layoutParams.width = DensityUtils.dpToPx(context, width);
        window.setAttributes(layoutParams);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null rather than the saved state, then builds the views.
        super.onCreate(null);
        initView();
    }

}
