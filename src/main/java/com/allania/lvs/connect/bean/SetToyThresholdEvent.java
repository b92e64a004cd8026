/*
 * Carries a toy's address together with an int success value; a plain holder with a constructor,
 * getters and setters and no other logic.
 */
package com.allania.lvs.connect.bean;

public class SetToyThresholdEvent {
    private String address;
    private int success;

    public SetToyThresholdEvent(String address, int success) {
        this.address = address;
        this.success = success;
    }

    public String getAddress() {
        return address;
    }

    public int getSuccess() {
        return success;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
