/*
 * Holds the payload of the link-ended socket event as plain fields with getters and setters.
 * Nothing is validated: the strings may be null, and endPersonType reads 0 and controllerBanned
 * false when they were never set, so a missing value cannot be told apart from a real 0 or false.
 */
package com.allania.lvs.connect.bean.socketIo;

/**
 * Socket event con_end_control_link_tc: the ended link, who ended it and whether the controller was banned.
 */
public class ControlLinkEndLinkBean {
    private String linkId;
    private int endPersonType;
    private boolean controllerBanned;
    private String toyCommandJson;

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public int getEndPersonType() {
        return endPersonType;
    }

    public void setEndPersonType(int endPersonType) {
        this.endPersonType = endPersonType;
    }

    public boolean isControllerBanned() {
        return controllerBanned;
    }

    public void setControllerBanned(boolean controllerBanned) {
        this.controllerBanned = controllerBanned;
    }

    public String getToyCommandJson() {
        return toyCommandJson;
    }

    public void setToyCommandJson(String toyCommandJson) {
        this.toyCommandJson = toyCommandJson;
    }

    public ControlLinkEndLinkBean() {
    }
}
