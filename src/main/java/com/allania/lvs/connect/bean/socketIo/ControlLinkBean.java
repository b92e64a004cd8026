/*
 * Models the reply to a control-link status query as one status code plus four nested parts: link
 * timing, the creator with its toys, end details and punishment. Every part is a plain holder with
 * getters and setters. Nothing is validated, so any nested object or the toys list is null when
 * unset, and callers must check before reading through it. The int and boolean fields default to 0
 * and false, so an unset linkStatus is neither of the two documented values.
 */
package com.allania.lvs.connect.bean.socketIo;

import java.util.List;

/**
 * Control-link status reply (con_query_control_info): linkStatus 1 = in use elsewhere, 2 = ended.
 */
public class ControlLinkBean {
    /**
     * Compare this against 1 or 2 as the class comment gives; 0 is also what an unset status reads
     * as.
     */
    private int linkStatus;
    private LinkBean link;
    private CreatorBean creator;
    private EndInfoBean endInfo;
    private PunishmentBean punishment;

    public int getLinkStatus() {
        return linkStatus;
    }

    public void setLinkStatus(int linkStatus) {
        this.linkStatus = linkStatus;
    }

    public LinkBean getLink() {
        return link;
    }

    public void setLink(LinkBean link) {
        this.link = link;
    }

    public CreatorBean getCreator() {
        return creator;
    }

    public void setCreator(CreatorBean creator) {
        this.creator = creator;
    }

    public EndInfoBean getEndInfo() {
        return endInfo;
    }

    public void setEndInfo(EndInfoBean endInfo) {
        this.endInfo = endInfo;
    }

    public PunishmentBean getPunishment() {
        return punishment;
    }

    public void setPunishment(PunishmentBean punishment) {
        this.punishment = punishment;
    }

    public ControlLinkBean() {
    }

    /**
     * Link timing: started?, expiry (negative = unlimited) and control time left.
     */
    public static class LinkBean {
        private boolean isStart;
        /**
         * Any negative value means no limit, so check the sign before treating this as a time.
         */
        private long expires;
        private long leftControlTime;

        public boolean isIsStart() {
            return isStart;
        }

        public void setIsStart(boolean isStart) {
            this.isStart = isStart;
        }

        public long getExpires() {
            return expires;
        }

        public void setExpires(long expires) {
            this.expires = expires;
        }

        public long getLeftControlTime() {
            return leftControlTime;
        }

        public void setLeftControlTime(long leftControlTime) {
            this.leftControlTime = leftControlTime;
        }
    }

    /**
     * The link creator and the toys it shared.
     */
    public static class CreatorBean {
        private String id;
        /**
         * May be null or empty; each entry names one shared toy by device id.
         */
        private List<ControlLinkCreatorToyBean> toys;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<ControlLinkCreatorToyBean> getToys() {
            return toys;
        }

        public void setToys(List<ControlLinkCreatorToyBean> toys) {
            this.toys = toys;
        }
    }

    /**
     * Who ended the link (endPersonType 2 = the other side).
     */
    public static class EndInfoBean {
        /**
         * Only 2 has a stated meaning; any other value, including an unset 0, is not described
         * here.
         */
        private int endPersonType;

        public int getEndPersonType() {
            return endPersonType;
        }

        public void setEndPersonType(int endPersonType) {
            this.endPersonType = endPersonType;
        }
    }

    /**
     * Whether the controller was banned.
     */
    public static class PunishmentBean {
        private boolean controllerBanned;

        public boolean isControllerBanned() {
            return controllerBanned;
        }

        public void setControllerBanned(boolean controllerBanned) {
            this.controllerBanned = controllerBanned;
        }
    }
}
