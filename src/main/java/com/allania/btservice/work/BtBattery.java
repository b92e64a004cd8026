package com.allania.btservice.work;

import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.ToyStatusUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Battery part of BtWork: passes a toy's battery level on to the screens and the toy-status
 * listeners. The level is stored on the toy by BtWork.setBatteryLevel before this runs.
 */
public class BtBattery {
    public BtWork work;

    public BtBattery(BtWork work) {
        this.work = work;
    }

    public void report(Toy toy, int battery) {
        if (toy == null) {
            return;
        }
        EventBus.getDefault().post(new EventBusToyBatteryEvent(toy.getAddress(), battery));
        try {
            ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
