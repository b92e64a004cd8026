/*
 * Carries a ranked list of users for one show, keyed by the same modelId, platform and showId trio
 * as TipModelData. Each UserRankListBean pairs a user name with an int total and an int rank.
 * Nothing here sorts the list or checks that ranks match totals; the list keeps whatever order the
 * caller sets.
 */
package com.allania.lvs.connect.bean;

import java.util.List;

public class TipShowRank {

    private String modelId;
    private String platform;
    private String showId;
    /**
     * Stored by reference and null until set, so a null list and an empty list are separate states
     * for readers.
     */
    private List<UserRankListBean> userRankList;

    public String getModelId() {
        return modelId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getShowId() {
        return showId;
    }

    public List<UserRankListBean> getUserRankList() {
        return userRankList;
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

    public void setUserRankList(List<UserRankListBean> userRankList) {
        this.userRankList = userRankList;
    }

    public static class UserRankListBean {

        private String userName;
        private int totalTip;
        private int rank;

        public int getRank() {
            return rank;
        }

        public int getTotalTip() {
            return totalTip;
        }

        public String getUserName() {
            return userName;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setTotalTip(int totalTip) {
            this.totalTip = totalTip;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
