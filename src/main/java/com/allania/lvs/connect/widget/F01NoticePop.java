package com.allania.lvs.connect.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.SPUtils;

/**
 * Tells how to make an F01 toy ready (layout dialog_f01_notice). Shown when the user taps the
 * "not ready" label and once, automatically, after the first F01 connection.
 */
public class F01NoticePop extends android.app.Dialog {

    public F01NoticePop(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_f01_notice);
        findViewById(R.id.tv_f01_notice_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // firstNotice marks the automatic notice after connecting, which is shown only once.
    public void show(String name, boolean firstNotice) {
        TextView title = findViewById(R.id.tv_f01_notice_title);
        title.setText(getContext().getString(R.string.f01_notice_title, name == null ? "" : name));
        if (firstNotice) {
            SPUtils.put(getContext(), SPUtils.KEY_F01_NOTICE, 1);
        }
        show();
    }
}
