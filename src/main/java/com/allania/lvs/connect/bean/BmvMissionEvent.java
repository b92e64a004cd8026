/*
 * Mutable event that holds one boolean open flag; the constructor sets it and setOpen can change
 * it.
 */
package com.allania.lvs.connect.bean;

/**
 * EventBus event carrying open.
 */
public class BmvMissionEvent {
    private boolean open;

    public BmvMissionEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
