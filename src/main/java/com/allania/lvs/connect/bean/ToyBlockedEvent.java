/*
 * EventBus payload naming a toy by its address string; the constructor sets the address and
 * setAddress may replace it.
 */
package com.allania.lvs.connect.bean;

/**
 * EventBus event carrying address.
 */
public class ToyBlockedEvent {
    private String address;

    public ToyBlockedEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
