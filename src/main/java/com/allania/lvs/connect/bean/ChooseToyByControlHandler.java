/*
 * Plain mutable event that holds one control id string; it has only a constructor, a getter and a
 * setter, with no other behaviour.
 */
package com.allania.lvs.connect.bean;

/**
 * EventBus event carrying controlId.
 */
public class ChooseToyByControlHandler {
    private String controlId;

    public ChooseToyByControlHandler(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }
}
