/*
 * Carries a single toy id, which is set at construction and can be replaced through the setter or
 * the public field.
 */
package com.allania.lvs.connect.bean;

public class ToySelectOrDelectEvent {
    public String toyId;

    public ToySelectOrDelectEvent(String toyId) {
        this.toyId = toyId;
    }

    public String getToyId() {
        return this.toyId;
    }

    public void setToyId(String toyId) {
        this.toyId = toyId;
    }
}
