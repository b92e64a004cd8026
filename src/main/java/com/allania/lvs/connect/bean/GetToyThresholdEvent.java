package com.allania.lvs.connect.bean;

/**
 * A toy's answer to a threshold query: its address and the x/y values it reported.
 */
public class GetToyThresholdEvent {
    private String address;
    private int x;
    private int y;

    public GetToyThresholdEvent(String address, int x, int y) {
        this.address = address;
        this.x = x;
        this.y = y;
    }

    public String getAddress() {
        return address;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
