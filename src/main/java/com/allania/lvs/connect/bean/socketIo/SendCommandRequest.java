/*
 * Outgoing message that carries a serialized toy command, the link it goes through and a flush
 * flag, all set by the constructor and changeable by setters. The command is held as a JSON string
 * rather than as an object, so callers serialize a ToyCommandBean first; getAction returns a fixed
 * event name.
 */
package com.allania.lvs.connect.bean.socketIo;

import com.allania.lvs.connect.socketio.IMessage;

/**
 * Relays a toy command (ToyCommandBean JSON) through a control link; flush is false for a stop.
 */
public class SendCommandRequest implements IMessage {
    private String toyCommandJson;
    private String linkId;
    private boolean flush;

    public SendCommandRequest(String toyCommandJson, String linkId, boolean flush) {
        this.toyCommandJson = toyCommandJson;
        this.linkId = linkId;
        this.flush = flush;
    }

    public String getToyCommandJson() {
        return toyCommandJson;
    }

    public void setToyCommandJson(String toyCommandJson) {
        this.toyCommandJson = toyCommandJson;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public boolean isFlush() {
        return flush;
    }

    public void setFlush(boolean flush) {
        this.flush = flush;
    }

    @Override
    public String getAction() {
        return "q_command_link_ts";
    }
}
