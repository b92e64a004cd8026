package com.allania.btservice.work;

/**
 * Posted for every value a toy notifies (and for a changed light colour).
 */
public class EventBusToyCharacteristicEvent {
    private String address;
    private String value;

    public EventBusToyCharacteristicEvent(String address, String value) {
        this.address = address;
        this.value = value;
    }

    public String getAddress() {
        return address;
    }

    public String getValue() {
        return value;
    }
}
