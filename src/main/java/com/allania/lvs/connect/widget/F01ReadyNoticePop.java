/*
 * Builds the ready dialog with the app's dialog style; show(name) puts the toy name into the title
 * string and shows it, and the OK button dismisses it.
 */
package com.allania.lvs.connect.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.allania.lvs.connect.R;

/**
 * Tells that an F01 toy is ready to be used (layout dialog_f01_gif).
 */
public class F01ReadyNoticePop extends android.app.Dialog {

    public F01ReadyNoticePop(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_f01_gif);
        findViewById(R.id.tv_f01_ready_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(String name) {
        TextView title = findViewById(R.id.tv_f01_ready_title);
        // A null name becomes an empty string, so the title never contains the text "null".
        title.setText(getContext().getString(R.string.f01_ready_title, name == null ? "" : name));
        show();
    }
}
