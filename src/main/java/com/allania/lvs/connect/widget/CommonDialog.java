/*
 * Builds the app's general confirm/cancel dialog from the common_dialog layout, with constructor
 * overloads that differ in which settings they take. Constructors store text, flags and size.
 * onCreate calls initView, which inflates the layout, fills the text, wires both buttons and then
 * sizes the window to width by height. Flags read in initView must be set before the dialog is
 * first created, while clickListener and checkListener are read at click time and can change
 * later. The getters, setContent, hideCancelButton, setButtonsVisibility and the style methods
 * work on views found by initView, so before creation they return null or do nothing.
 */
package com.allania.lvs.connect.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.DensityUtils;
import com.allania.lvs.connect.util.WearUtils;

/**
 * 统一的对话框封装
 *
 */
public class CommonDialog extends Dialog {

    public int                  height = 190;
    /**
     * Dialog size, 320 by 190 by default, passed through DensityUtils.dpToPx in updateWindowSize.
     * Constructors taking width or height override these values.
     */
    public int                  width  = 320;

    public Context              context;
    public ClickListener        clickListener;
    public CheckListener        checkListener;
    public String               message;
    public String               confirmText;
    public String               cancelText;
    /**
     * Applied in initView to both outside-touch and back-key cancellation.
     */
    public boolean              cancelable;
    /**
     * Read only in initView. False hides the cancel button and its divider and restyles confirm as
     * a single button.
     */
    public boolean              showCancelButton    = true;

    /**
     * When true, either button dismisses after its listener runs. When false, the dialog stays
     * open until the listener or caller dismisses it.
     */
    public boolean              dismissOnClick      = true;

    public TextView confirmButton     = null;
    public TextView cancelButton      = null;
    public TextView contentText       = null;
    public TextView titleText         = null;

    public LinearLayout contentLayout;
    /**
     * Holds the default message text; setContent hides it in favour of contentLayout.
     */
    public ScrollView scrollView;
    public View buttonsView;
    public View bottomLine;

    /**
     * True renders message through Html.fromHtml. Some constructors take this value as the
     * parameter named gone.
     */
    public boolean              isHtml              = false;

    public interface ClickListener {
        void doConfirm();

        void doCancel();
    }
    /**
     * Optional gate on confirm: a false result from canConfirm makes the click do nothing, with no
     * doConfirm and no dismiss.
     */
    public interface CheckListener{
        boolean canConfirm();
    }

    /**
     * If WearUtils.isEmpty reports confirmText or cancelText empty, that label falls back to the
     * common_confirm or common_cancel string. The size stays at 320 by 190.
     */
    public CommonDialog(Context context, String message, String confirmText, String cancelText, boolean cancelable,
                        ClickListener clickListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelText = WearUtils.isEmpty(cancelText) ? WearUtils.appContext.getString(R.string.common_cancel) : cancelText;
        this.cancelable = cancelable;
    }

    public CommonDialog(Context context, String message, String confirmText, String cancelText, boolean cancelable, int height,
                        ClickListener clickListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelText = WearUtils.isEmpty(cancelText) ? WearUtils.appContext.getString(R.string.common_cancel) : cancelText;
        this.cancelable = cancelable;
        this.height = height;
    }

    /**
     * The trailing gone flag is stored in isHtml, so true makes initView render message as HTML.
     */
    public CommonDialog(Context context, String message, String confirmText, String cancelText, boolean cancelable, int height,
                        ClickListener clickListener, boolean gone) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelText = WearUtils.isEmpty(cancelText) ? WearUtils.appContext.getString(R.string.common_cancel) : cancelText;
        this.cancelable = cancelable;
        this.height = height;
        this.isHtml = gone;
    }

    public CommonDialog(Context context, String message, String confirmText, String cancelText, boolean cancelable, int width, int height,
                        ClickListener clickListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelText = WearUtils.isEmpty(cancelText) ? WearUtils.appContext.getString(R.string.common_cancel) : cancelText;
        this.cancelable = cancelable;
        this.width = width;
        this.height = height;
    }

    /**
     * showCancelButton comes before cancelable here. Swapping the two boolean arguments still
     * compiles but changes behavior.
     */
    public CommonDialog(Context context, String message, String confirmText, String cancelText, boolean showCancelButton, boolean cancelable,
                        int width, int height, ClickListener clickListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelText = WearUtils.isEmpty(cancelText) ? WearUtils.appContext.getString(R.string.common_cancel) : cancelText;
        this.cancelable = cancelable;
        this.showCancelButton = showCancelButton;
        this.width = width;
        this.height = height;
    }

    /**
     * There is no cancelText parameter, so the isEmpty check reads the field itself, still null at
     * this point. The label then depends on what WearUtils.isEmpty returns for null.
     */
    public CommonDialog(Context context, String message, String confirmText, boolean showCancelButton, boolean cancelable,
                        int width, int height, ClickListener clickListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelText = WearUtils.isEmpty(cancelText) ? WearUtils.appContext.getString(R.string.common_cancel) : cancelText;
        this.showCancelButton = showCancelButton;
        this.cancelable = cancelable;
        this.width = width;
        this.height = height;
    }

    /**
     * cancelText is not assigned here, so it is still null when initView passes it to the cancel
     * button. The size stays at the defaults.
     */
    public CommonDialog(Context context, String message, String confirmText, boolean showCancelButton, boolean cancelable,
                        ClickListener clickListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelable = true;
        this.showCancelButton = showCancelButton;
        this.cancelable = cancelable;
    }

    /**
     * Always cancelable. cancelText stays null and the size stays at 320 by 190.
     */
    public CommonDialog(Context context, String message, String confirmText, boolean showCancelButton, ClickListener clickListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelable = true;
        this.showCancelButton = showCancelButton;
    }

    /**
     * Like the overload above with width and height, plus the trailing gone flag, which is stored
     * in isHtml.
     */
    public CommonDialog(Context context, String message, String confirmText, boolean showCancelButton, boolean cancelable, int width,
                        int height, ClickListener clickListener, boolean gone) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelable = true;
        this.showCancelButton = showCancelButton;
        this.cancelable = cancelable;
        this.width = width;
        this.height = height;
        this.isHtml = gone;
    }

    /**
     * Passing dismissOnClick as false keeps the dialog open after either button.
     */
    public CommonDialog(Context context, String message, String confirmText, String cancelText, boolean cancelable, boolean dismissOnClick,
                        ClickListener clickListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = clickListener;
        this.message = message;
        this.confirmText = WearUtils.isEmpty(confirmText) ? WearUtils.appContext.getString(R.string.common_confirm) : confirmText;
        this.cancelText = WearUtils.isEmpty(cancelText) ? WearUtils.appContext.getString(R.string.common_cancel) : cancelText;
        this.cancelable = cancelable;
        this.dismissOnClick = dismissOnClick;
    }

    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        setContentView(view);
        confirmButton = view.findViewById(R.id.done);
        cancelButton = view.findViewById(R.id.cancel);
        contentText = view.findViewById(R.id.text);
        titleText = view.findViewById(R.id.tv_text_title);
        contentLayout = findViewById(R.id.dialog_content);
        // scrollView wraps the message text, and setContent hides it when a custom view replaces
        // the text.
        scrollView = findViewById(R.id.dialog_text);
        buttonsView = view.findViewById(R.id.dialog_btns);
        bottomLine =view.findViewById(R.id.bottom_v_line);

        if (isHtml) {
            contentText.setText(Html.fromHtml(message));
        } else {
            contentText.setText(message);
        }

        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // The check runs before anything else, so a rejected confirm is a no-op.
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

        // Single-button mode: cancel and the divider disappear, and confirm gets the single-button
        // color and background.
        if (!showCancelButton) {
            cancelButton.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            confirmButton.setTextColor(context.getResources().getColorStateList(R.color.common_dialog_btn_text_selector));
            confirmButton.setBackgroundResource(R.drawable.common_dialog_single_btn_selector);
        }

        // Cancel is never gated by checkListener.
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
        // Neither back-key nor outside-touch cancellation calls doCancel; only the cancel button
        // does.
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
        updateWindowSize();
    }

    /**
     * @return the contentText
     */
    public TextView getContentText() {
        return contentText;
    }

    /**
     * @return the titleText
     */
    public TextView getTitleText() {
        return titleText;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    /**
     * 设置内容区域，替换默认的文本内容
     */
    public void setContent(View view) {
        // Does nothing before initView has run, since contentLayout is still null then. Afterwards
        // it hides the scroll text, clears contentLayout and adds view filling it. A second call
        // replaces the previous custom view.
        if (contentLayout != null) {
            if (scrollView != null) {
                scrollView.setVisibility(View.GONE);
            }
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.removeAllViews();
            contentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Unlike setting showCancelButton to false, this hides only the cancel button and leaves the
     * divider and confirm styling as they are. It has no effect before initView.
     */
    public void hideCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the whole button row.
     * It has no effect before initView.
     */
    public void setButtonsVisibility(int visibility) {
        if (this.buttonsView != null) {
            this.buttonsView.setVisibility(visibility);
        }
    }

    /**
     * Reads the window attributes, sets both width and height from the fields through
     * DensityUtils.dpToPx, and writes them back. Since the fields are read only here, call this
     * again after changing them on a created dialog. Returns this.
     */
    public Dialog updateWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        layoutParams.width = DensityUtils.dpToPx(context, width);
        layoutParams.height = DensityUtils.dpToPx(context, height);
        window.setAttributes(layoutParams);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        initView();
    }

    /**
     * 将确认按钮样式修改为主题手指图样式
     */
    public void styleConfirmButton() {
        // The button is null until initView runs, so call this after creation. Calling it earlier
        // does nothing.
        TextView btn = getConfirmButton();
        if (btn != null) {
            btn.setTextColor(context.getResources().getColorStateList(R.color.text_white_same_selector));
            btn.setBackgroundResource(R.drawable.common_dialog_btn_right_finger_selector);
        }
    }

    /**
     * 将确认按钮样式修改为粉色单按钮样式
     */
    public void styleConfirmButtonPink() {
        // Same timing rule as styleConfirmButton: it only acts once initView has found the button.
        TextView btn = getConfirmButton();
        if (btn != null) {
            btn.setTextColor(context.getResources().getColorStateList(R.color.common_dialog_btn_white_text_selector));
            btn.setBackgroundResource(R.drawable.common_dialog_single_pink_btn_selector);
        }
    }

    /**
     * 将取消按钮样式修改为黑色文字的左侧按钮样式
     */
    public void styleCancelButton() {
        // Only acts once initView has found the cancel button.
        TextView btn = getCancelButton();
        if (btn != null) {
            btn.setTextColor(context.getResources().getColorStateList(R.color.common_dialog_btn_text_black_selector));
            btn.setBackgroundResource(R.drawable.common_dialog_btn_left_selector);
        }
    }

    /**
     * Takes effect for later clicks, because the button handlers read the field when clicked.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Read on each confirm click, so it can be set or replaced after the dialog is shown.
     */
    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }
}
