package com.allania.lvs.connect.bean.socketIo;

/**
 * Socket event q_command_link_tc: the link and the toy command JSON sent through it.
 */
public class ControlLinkCommandBean {
    private String linkId;
    private String toyCommandJson;

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getToyCommandJson() {
        return toyCommandJson;
    }

    public void setToyCommandJson(String toyCommandJson) {
        this.toyCommandJson = toyCommandJson;
    }

    public ControlLinkCommandBean() {
    }
}
