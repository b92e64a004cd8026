/*
 * Click handler that starts ToyDfuActivity without a transition animation. It passes the popup's
 * address under dfu_toy_address_Id, sets the toyBattery and phoneBattery extras both to 9, and
 * then dismisses the popup.
 */
package com.allania.lvs.connect.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allania.lvs.connect.works.device.ToyDfuActivity;

public class DfuBothBatteryClickListener implements View.OnClickListener {

    /**
     * Must be assigned before the first click, since onClick reads its context, address and popup
     * window.
     */
    public TestPop pop;

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("dfu_toy_address_Id", TestPop.getAddress(pop));
        bundle.putInt("toyBattery", 9);
        bundle.putInt("phoneBattery", 9);
        Intent intent = new Intent(pop.context, ToyDfuActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        pop.context.startActivity(intent);
        TestPop.getPopupWindow(pop).dismiss();
    }

}
