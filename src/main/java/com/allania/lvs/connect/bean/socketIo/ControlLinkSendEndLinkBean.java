/*
 * Outgoing message that names the link to end; getAction returns the fixed event name for this
 * request, and the linkId given to the constructor can later be replaced through the setter.
 */
package com.allania.lvs.connect.bean.socketIo;

import com.allania.lvs.connect.socketio.IMessage;

/**
 * Asks the socket.io server to end the control link.
 */
public class ControlLinkSendEndLinkBean implements IMessage {
    private String linkId;

    public ControlLinkSendEndLinkBean(String linkId) {
        this.linkId = linkId;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    @Override
    public String getAction() {
        return "con_end_control_link_ts";
    }
}
