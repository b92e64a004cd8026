/*
 * Click listener that dismisses the CommonDialog in its dialog field, which must be set before any
 * click.
 */
package com.allania.lvs.connect.works.device;

import android.view.View;

import com.allania.lvs.connect.widget.CommonDialog;

public class ExistDevicesFragment$7 implements View.OnClickListener {
    public CommonDialog dialog;

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
