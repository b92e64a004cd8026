package com.allania.lvs.connect.pin;

import com.allania.lvs.connect.R;

/**
 * Shown when the app could not remove the old system pairing of a toy (extras "toyId" = the toy
 * address, "type" = 1): the user removes it in the system Bluetooth settings, which the settings
 * button opens. Works as ToyPinTipActivity with its own layout.
 */
public class ToyPinRemoveFailTipActivity extends ToyPinTipActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_toy_pin_remove_fail_tip;
    }
}
