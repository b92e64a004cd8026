/*
 * Shows a dialog whose done button starts MainActivity with the bundle entry eventKey =
 * "changeEmail" and then dismisses itself.
 */
package com.allania.lvs.connect.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.CommonUtils;

public class ChangeEmailDialog extends Dialog {

    public ChangeEmailDialog(@NonNull Context context) {
        // The layout is set in the constructor, so the done button exists as soon as the dialog is
        // built.
        super(context, R.style.dialog);
        setupViews();
    }

    public final void setupViews() {
        this.setContentView(R.layout.dialog_change_email);
        findViewById(R.id.done).setOnClickListener(this::openMainWithChangeEmail);
    }

    private void openMainWithChangeEmail(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("eventKey", "changeEmail");
        CommonUtils.startActivityWithBundle(getContext(), MainActivity.class, bundle);
        dismiss();
    }
}
