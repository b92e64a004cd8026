/*
 * Holds one address string that travels with the event to EventBus subscribers; nothing here
 * checks it for null or format.
 */
package com.allania.lvs.connect.bean;

/**
 * EventBus event carrying address.
 */
public class EventBusToyF01ModeEvent {
    private String address;

    public EventBusToyF01ModeEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
