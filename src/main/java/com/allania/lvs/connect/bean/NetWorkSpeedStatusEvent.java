/*
 * Carries one network speed status flag, set in the constructor and changeable through the setter.
 */
package com.allania.lvs.connect.bean;

public class NetWorkSpeedStatusEvent {
    private boolean netWorkSpeedStatus;

    public NetWorkSpeedStatusEvent(boolean netWorkSpeedStatus) {
        this.netWorkSpeedStatus = netWorkSpeedStatus;
    }

    public boolean isNetWorkSpeedStatus() {
        return netWorkSpeedStatus;
    }

    public void setNetWorkSpeedStatus(boolean netWorkSpeedStatus) {
        this.netWorkSpeedStatus = netWorkSpeedStatus;
    }

}
