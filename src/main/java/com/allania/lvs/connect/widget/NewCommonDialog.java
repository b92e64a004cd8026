/*
 * Keeps a Builder from init and builds the real Dialog lazily on the first show. initView inflates
 * getLayoutId, binds ButterKnife fields on this object, fills the message, and wires cancel and
 * confirm, each of which dismisses and then runs its optional Runnable. init must come before
 * show, because initView reads the context set there; later show calls reuse the same Dialog.
 */
package com.allania.lvs.connect.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.allania.lvs.connect.R;

/**
 * Base dialog: a message with a cancel and a confirm button (layout dialog_default). Subclasses
 * give their own layout in getLayoutId and bind their views in initView after super.initView.
 */
public class NewCommonDialog {

    protected Context context;
    protected Dialog dialog;
    protected View rootView;
    protected Builder builder;

    public NewCommonDialog() {
    }

    /**
     * Stores only the builder and its context; no views exist until the first show.
     */
    public NewCommonDialog init(Builder builder) {
        this.builder = builder;
        this.context = builder.context;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public int getLayoutId() {
        return R.layout.dialog_default;
    }

    public void initView() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root's layout attributes from the XML are not applied.
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        dialog.setContentView(rootView);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Binding looks up the runtime class of this, so fields declared in a subclass are filled
        // as well.
        ButterKnife.bind(this, rootView);
        TextView message = rootView.findViewById(R.id.tv_message);
        TextView cancel = rootView.findViewById(R.id.tv_cancel);
        TextView confirm = rootView.findViewById(R.id.tv_confirm);
        // Each view is optional: a subclass layout that lacks one of these ids skips that part.
        if (message != null && builder != null && builder.message != null) {
            message.setText(builder.message);
        }
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the callback runs, so the callback sees it
                    // already dismissed.
                    dismiss();
                    if (builder != null && builder.onCancel != null) {
                        builder.onCancel.run();
                    }
                }
            });
        }
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (builder != null && builder.onConfirm != null) {
                        builder.onConfirm.run();
                    }
                }
            });
        }
    }

    public void show() {
        if (dialog == null) {
            initView();
        }
        // Further show calls while the dialog is visible do nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Does nothing before the first show or while the dialog is hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static class Builder {
        public Context context;
        public String message;
        public Runnable onCancel;
        public Runnable onConfirm;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder onCancel(Runnable onCancel) {
            this.onCancel = onCancel;
            return this;
        }

        public Builder onConfirm(Runnable onConfirm) {
            this.onConfirm = onConfirm;
            return this;
        }
    }
}
