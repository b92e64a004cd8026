/*
 * Holds a linkId, an event name, a message string and an int version, with plain accessors.
 * Nothing is validated: the strings stay null and version stays 0 until they are set.
 */
package com.allania.lvs.connect.bean;

public class ControlLinkWebJsBody {
    private String linkId;
    private String event;
    private String message;
    private int version;

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
