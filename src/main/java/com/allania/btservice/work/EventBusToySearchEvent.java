package com.allania.btservice.work;

/**
 * Posted the first time a scan finds a supported toy.
 */
public class EventBusToySearchEvent {
    private String address;
    private String deviceType;

    public EventBusToySearchEvent(String address, String deviceType) {
        this.address = address;
        this.deviceType = deviceType;
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
