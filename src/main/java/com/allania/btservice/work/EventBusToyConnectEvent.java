package com.allania.btservice.work;

/**
 * Posted when a toy connects (1), disconnects (-1), is dropped (0) or has an update (1).
 */
public class EventBusToyConnectEvent {
    private String toyId;
    private int status;

    public EventBusToyConnectEvent(String toyId, int status) {
        this.toyId = toyId;
        this.status = status;
    }

    public String getToyId() {
        return toyId;
    }

    public int getStatus() {
        return status;
    }
}
