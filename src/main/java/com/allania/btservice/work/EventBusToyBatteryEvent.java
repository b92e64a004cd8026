/*
 * Immutable carrier that pairs a toy address with the battery value it reported; the constructor
 * sets both fields once.
 */
package com.allania.btservice.work;

/**
 * Posted when a toy reports its battery level.
 */
public class EventBusToyBatteryEvent {
    private String address;
    private int battery;

    public EventBusToyBatteryEvent(String address, int battery) {
        this.address = address;
        this.battery = battery;
    }

    public String getAddress() {
        return address;
    }

    public int getBattery() {
        return battery;
    }
}
