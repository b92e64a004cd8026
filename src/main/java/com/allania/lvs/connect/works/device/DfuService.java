package com.allania.lvs.connect.works.device;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that sends the firmware to a toy; its notification opens ToyDfuActivity.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return ToyDfuActivity.class;
    }
}
