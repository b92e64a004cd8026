package com.allania.btservice.work;

/**
 * Posted when the bind state of a toy changed on the server.
 */
public class EventBusToyBindEvent {
    private String address;
    private int code;

    public EventBusToyBindEvent(String address, int code) {
        this.address = address;
        this.code = code;
    }

    public String getAddress() {
        return address;
    }

    public int getCode() {
        return code;
    }
}
