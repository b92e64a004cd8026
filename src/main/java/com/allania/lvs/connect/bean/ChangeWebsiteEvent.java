/*
 * Mutable event that holds one website id string; the constructor sets it and setId can replace
 * it.
 */
package com.allania.lvs.connect.bean;

/**
 * EventBus event carrying id.
 */
public class ChangeWebsiteEvent {
    private String id;

    public ChangeWebsiteEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
