package com.allania.lvs.connect.dfu.ota;

/**
 * Asks the device list to select (connect) or deselect a toy without a row view, e.g. after a
 * firmware update.
 */
public class ToySelectEvent {
    private String toyId;
    private boolean selected;

    public ToySelectEvent(String toyId, boolean selected) {
        this.toyId = toyId;
        this.selected = selected;
    }

    public String getToyId() {
        return toyId;
    }

    public boolean isSelected() {
        return selected;
    }
}
