/*
 * Outgoing status query that carries the asking user's id and the link's id, both set in the
 * constructor and changeable by setters. It extends the ack request base and returns a fixed
 * action name; the reply to this query is the status that ControlLinkBean describes.
 */
package com.allania.lvs.connect.bean.socketIo;

import com.allania.lvs.connect.bean.socketIo.base.BaseAckRequestBean;

/**
 * Asks for the status of a control link; the answer comes back through the ack.
 */
public class GetControlLinkMsgRequest extends BaseAckRequestBean {
    private String userId;
    private String linkId;

    public GetControlLinkMsgRequest(String userId, String linkId) {
        this.userId = userId;
        this.linkId = linkId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    @Override
    public String getAction() {
        return "con_query_control_info_ts";
    }
}
