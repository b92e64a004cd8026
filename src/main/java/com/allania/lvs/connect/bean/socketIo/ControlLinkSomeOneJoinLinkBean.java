package com.allania.lvs.connect.bean.socketIo;

/**
 * Socket event con_someone_join_link_tc: the link someone joined and its H5 room page.
 */
public class ControlLinkSomeOneJoinLinkBean {
    private String linkId;
    private String h5RoomUrl;

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getH5RoomUrl() {
        return h5RoomUrl;
    }

    public void setH5RoomUrl(String h5RoomUrl) {
        this.h5RoomUrl = h5RoomUrl;
    }

    public ControlLinkSomeOneJoinLinkBean() {
    }
}
