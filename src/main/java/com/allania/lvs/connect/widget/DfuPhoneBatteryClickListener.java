/*
 * Click handler that starts ToyDfuActivity without animation. It sends the popup's address and a
 * phoneBattery extra of 9, with no toyBattery extra, and then dismisses the popup.
 */
package com.allania.lvs.connect.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allania.lvs.connect.works.device.ToyDfuActivity;

public class DfuPhoneBatteryClickListener implements View.OnClickListener {

    /**
     * Must be set before any click; its context is used to start the activity.
     */
    public TestPop pop;

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("dfu_toy_address_Id", TestPop.getAddress(pop));
        bundle.putInt("phoneBattery", 9);
        Intent intent = new Intent(pop.context, ToyDfuActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        pop.context.startActivity(intent);
        TestPop.getPopupWindow(pop).dismiss();
    }

}
