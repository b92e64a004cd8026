/*
 * Builds a Runnable that shows a CommonDialog with the message field as its text and a confirm
 * label, on the app's current activity. Both click callbacks are empty, and message must be set
 * before run is called.
 */
package com.allania.lvs.connect.works.device;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonDialog;

public class ExistDevicesFragment$15 implements Runnable {
    public String message;

    @Override
    public void run() {
        new CommonDialog(MyApplication.getCurrentActivity(), this.message, WearUtils.app.getString(R.string.common_confirm), false, new CommonDialog.ClickListener() {
            @Override
            public void doConfirm() {
            }

            @Override
            public void doCancel() {
            }
        }).show();
    }
}
