/*
 * Pairs a Website with an open flag, both set in the constructor and changeable through setters.
 * The Website is kept by reference, not copied.
 */
package com.allania.lvs.connect.bean;

public class OpenTipsSettingEvent {
    private Website dataBean;
    private boolean isOpen;

    public OpenTipsSettingEvent(Website dataBean, boolean isOpen) {
        this.dataBean = dataBean;
        this.isOpen = isOpen;
    }

    public Website getDataBean() {
        return dataBean;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setDataBean(Website dataBean) {
        this.dataBean = dataBean;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
