/*
 * Mutable event that holds one boolean connect flag; the constructor sets it and setConnect can
 * change it.
 */
package com.allania.lvs.connect.bean;

/**
 * EventBus event carrying connect.
 */
public class ConnectStatusEvent {
    private boolean connect;

    public ConnectStatusEvent(boolean connect) {
        this.connect = connect;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
