/*
 * BaseResponseBean supplies the reply envelope, with DataBean as its payload type. DataBean holds
 * the model's setting and a list of LevelSettingsBean entries, one per tip level.
 */
package com.allania.lvs.connect.bean;

import java.util.List;

/**
 * Reply of /app/plugin/cam/modelConfig: the tip-board setting of a model (show the tip board?,
 * platform, tip levels). An empty instance is posted when there is no setting.
 */
public class TipSetting extends BaseResponseBean<TipSetting.DataBean> {
    /**
     * Sets nothing itself; the empty instance gets its state only from BaseResponseBean's own
     * initialisation.
     */
    public TipSetting() {
    }

    public static class DataBean {
        /**
         * Primitive boolean, so it is false until set; a reply that omits this value reads the
         * same as one that turns the tip board off.
         */
        private boolean openAppFeedback;
        private String platform;
        /**
         * Null until set; looping over getLevelSettings() without a null check throws
         * NullPointerException when no list was stored.
         */
        private List<LevelSettingsBean> levelSettings;

        public boolean isOpenAppFeedback() {
            return openAppFeedback;
        }

        public void setOpenAppFeedback(boolean openAppFeedback) {
            this.openAppFeedback = openAppFeedback;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public List<LevelSettingsBean> getLevelSettings() {
            return levelSettings;
        }

        public void setLevelSettings(List<LevelSettingsBean> levelSettings) {
            this.levelSettings = levelSettings;
        }

        /**
         * One tip level: token range token1~token2, reaction time in seconds, vibration level and
         * optional rotate/air levels for the toy type.
         */
        public static class LevelSettingsBean {
            /**
             * Every level field is a string, including the token bounds, time and levels. Code
             * that compares a tip amount against token1 and token2 must parse them first. A value
             * that isn't a number fails there, not when it is stored here.
             */
            private String token1;
            private String token2;
            private String time;
            private String levelV;
            private String levelR;
            /**
             * levelR and levelP stay null when the entry gives no rotate or air level, so readers
             * must handle null before parsing them.
             */
            private String levelP;
            /**
             * toytype is a plain string and is not checked against the catalogue's toy types.
             */
            private String toytype;

            public String getToken1() {
                return token1;
            }

            public void setToken1(String token1) {
                this.token1 = token1;
            }

            public String getToken2() {
                return token2;
            }

            public void setToken2(String token2) {
                this.token2 = token2;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getLevelV() {
                return levelV;
            }

            public void setLevelV(String levelV) {
                this.levelV = levelV;
            }

            public String getLevelR() {
                return levelR;
            }

            public void setLevelR(String levelR) {
                this.levelR = levelR;
            }

            public String getLevelP() {
                return levelP;
            }

            public void setLevelP(String levelP) {
                this.levelP = levelP;
            }

            public String getToytype() {
                return toytype;
            }

            public void setToytype(String toytype) {
                this.toytype = toytype;
            }
        }
    }
}
