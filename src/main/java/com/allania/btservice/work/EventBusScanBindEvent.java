package com.allania.btservice.work;

/**
 * Posted after a QR scan that bound toys, so the device list reloads.
 */
public class EventBusScanBindEvent {
    private String address;
    private int state;

    public EventBusScanBindEvent(String address, int state) {
        this.address = address;
        this.state = state;
    }

    public String getAddress() {
        return address;
    }

    public int getState() {
        return state;
    }
}
