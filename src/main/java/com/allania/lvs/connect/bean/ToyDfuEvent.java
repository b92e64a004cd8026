/*
 * Event value carrying an address and an isS43 flag. The one-argument constructor leaves isS43 at
 * false.
 */
package com.allania.lvs.connect.bean;

public class ToyDfuEvent {

    private boolean isS43;
    /**
     * This field is public and not final, so callers can change it directly as well as reading it
     * through the getter.
     */
    public String address;

    public ToyDfuEvent(String address) {
        this.address = address;
    }

    public ToyDfuEvent(String address, boolean isS43) {
        this.address = address;
        this.isS43 = isS43;
    }

    public String getAddress() {
        return this.address;
    }

    public boolean isS43() {
        return this.isS43;
    }
}
