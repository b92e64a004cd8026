/*
 * Wraps a list of configuration entries whose fields are all strings, which the accessors turn
 * into booleans, an int or non-null strings through WearUtils helpers. lanConfig has no setter, so
 * getLanConfig returns null until the field is filled by other means.
 */
package com.allania.lvs.connect.bean;

import com.allania.lvs.connect.util.WearUtils;

import java.util.List;

public class LanSite {

    private List<Bean> lanConfig;

    public List<Bean> getLanConfig() {
        return lanConfig;
    }

    /**
     * Bean is a non-static inner class, so creating one needs an enclosing LanSite instance.
     */
    public class Bean {
        public String baseLevel;
        public String autoCreateWS;
        public String isDebug;
        private String status;
        private String platform;
        private String callback;
        private String heart;


        public boolean isEnable() {
            // Checking emptiness first means a null status returns false instead of throwing. The
            // comparison is exact and case-sensitive, so "Enable" does not count.
            return !WearUtils.isEmpty(status) && status.equals("enable");
        }

        public boolean getBaseLevel() {
            return WearUtils.toBoolean(baseLevel);
        }


        public boolean isAutoCreateWS() {
            return WearUtils.toBoolean(autoCreateWS);
        }

        public boolean isDebug() {
            return WearUtils.toBoolean(isDebug);
        }


        /**
         * getStatus and getCallback turn null into "" so callers can compare without null checks,
         * while getPlatform and getHeart return null as is.
         */
        public String getStatus() {
            return status == null ? "" : status;
        }

        public String getPlatform() {
            return platform;
        }


        public void setBaseLevel(String baseLevel) {
            this.baseLevel = baseLevel;
        }

        public void setAutoCreateWS(String autoCreateWS) {
            this.autoCreateWS = autoCreateWS;
        }

        public void setIsDebug(String isDebug) {
            this.isDebug = isDebug;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }



        public String getCallback() {
            return callback == null ? "" : callback;
        }

        public String getHeart() {
            return heart;
        }

        public int getHeartToInt() {
            int result = 0;
            // A heart of "30" gives 30, while null, empty or text that fails WearUtils.isNumeric
            // gives 0.
            if (!WearUtils.isEmpty(heart) && WearUtils.isNumeric(heart)) {
                result = Integer.valueOf(heart);
            }
            return result;
        }

        public void setCallback(String callback) {
            this.callback = callback;
        }

        public void setHeart(String heart) {
            this.heart = heart;
        }

    }
}
