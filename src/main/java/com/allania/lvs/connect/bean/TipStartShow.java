/*
 * Holder for a show start: the identifier trio shared with TipModelData and TipShowRank plus a
 * long showTime that stays 0 until setShowTime is called.
 */
package com.allania.lvs.connect.bean;

public class TipStartShow {

    private String modelId;
    private String platform;
    private String showId;
    private long showTime;

    public String getModelId() {
        return modelId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getShowId() {
        return showId;
    }

    public long getShowTime() {
        return showTime;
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

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }
}
