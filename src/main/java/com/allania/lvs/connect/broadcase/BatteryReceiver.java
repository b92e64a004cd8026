/*
 * Copies the battery level from battery broadcasts into the shared application object and toggles
 * its firstRun flag on low and okay battery events. Nothing is written when that application
 * reference is null, and a level of 0, which is also the default for a missing extra, never
 * overwrites the stored level.
 */
package com.allania.lvs.connect.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allania.lvs.connect.util.WearUtils;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (WearUtils.isEmpty(action)) {
            return;
        }
        //获取当前电量
        int level = intent.getIntExtra("level", 0);
        // Actions other than these three fall through the switch and are ignored.
        switch (action) {
            case Intent.ACTION_BATTERY_CHANGED:
                if (level != 0 && WearUtils.application != null) {
                    WearUtils.application.batteryLevel = level;
                }
                break;
            case Intent.ACTION_BATTERY_LOW:
                //电量低
                if (WearUtils.application != null) {
                    // Low battery clears firstRun, while the okay case sets it back to true.
                    WearUtils.application.firstRun = false;
                }
                if (level != 0 && WearUtils.application != null) {
                    WearUtils.application.batteryLevel = level;
                }
                break;
            case Intent.ACTION_BATTERY_OKAY:
                //电量足够
                if (WearUtils.application != null) {
                    WearUtils.application.firstRun = true;
                }
                if (level != 0 && WearUtils.application != null) {
                    WearUtils.application.batteryLevel = level;
                }
                break;
        }


    }
}
