/*
 * Plain mutable holder that groups three string identifiers (modelId, platform, showId) with one
 * nested TipDataBean carrying per-event details. It has no logic, so each getter returns whatever
 * the matching setter last stored, and unset fields stay null or zero.
 */
package com.allania.lvs.connect.bean;

public class TipModelData {

    private String modelId;
    private String platform;
    private String showId;
    /**
     * Null until setTipData is called, so callers of getTipData must handle that case.
     */
    private TipDataBean tipData;

    public String getModelId() {
        return modelId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getShowId() {
        return showId;
    }

    public TipDataBean getTipData() {
        return tipData;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setTipData(TipDataBean tipData) {
        this.tipData = tipData;
    }

    /**
     * Static nested class, so it can be built without an enclosing TipModelData and attached later
     * through setTipData.
     */
    public static class TipDataBean {

        private String orderType;
        private String userName;
        /**
         * 打赏金额
         */
        private int tip;
        /**
         * Held as a long while the tip amount is an int, so the tip carries no fractional part,
         * unlike the double amounts in TipsLevelSettingBean.
         */
        private long timestamp;
        /**
         * 当前打赏设定的周期
         */
        private int time;

        public String getOrderType() {
            return orderType;
        }

        public int getTime() {
            return time;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getTip() {
            return tip;
        }

        public String getUserName() {
            return userName;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTip(int tip) {
            this.tip = tip;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
