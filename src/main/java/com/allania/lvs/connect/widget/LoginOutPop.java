/*
 * Shows a logged-out message in a dialog that back and outside taps cannot close; only the OK
 * button dismisses it.
 */
package com.allania.lvs.connect.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.allania.lvs.connect.R;

/**
 * Tells the user that the account was logged out (layout dialog_login_out).
 */
public class LoginOutPop extends android.app.Dialog {

    public LoginOutPop(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_login_out);
        // Without this, back or a tap outside could close the notice before the user confirms it.
        setCancelable(false);
        findViewById(R.id.tv_login_out_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(String msg) {
        TextView message = findViewById(R.id.tv_login_out_message);
        message.setText(msg == null ? "" : msg);
        show();
    }
}
