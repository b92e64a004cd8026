package com.allania.lvs.connect.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.allania.lvs.connect.util.JsonUtil;

import java.util.HashMap;

@DatabaseTable(tableName = "tb_orgy")
public class Orgy extends BaseEntity {
    @DatabaseField
    private boolean showHot;
    @DatabaseField
    private String showBannerJson;

    public Orgy() {
    }

    /**
     * Returns the stored JSON string, not the map that setShowBanner accepts.
     */
    public String getShowBanner() {
        return showBannerJson;
    }

    public boolean isShowHot() {
        return showHot;
    }

    /**
     * Stores the String that JsonUtil.toJsonString returns, so later edits to the map do not
     * reach the stored field.
     */
    public void setShowBanner(HashMap showBanner) {
        this.showBannerJson = JsonUtil.toJsonString(showBanner);
    }

    public void setShowHot(boolean showHot) {
        this.showHot = showHot;
    }

    /**
     * Holds only the id: showHot stays false and the banner null.
     */
    public Orgy(String orgyId) {
        this.setId(orgyId);
    }

}
