package com.allania.btservice;

import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.util.WearUtils;

/**
 * Tells the listeners of the toy list (the page on the local WebSocket, the relay, the LAN
 * set-info report) that the stored toys changed.
 */
public class SmackConnection {

    public static void notifyToysChanged() {
        try {
            ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (WearUtils.app != null) {
            WearUtils.app.postSetInfo();
        }
    }
}
