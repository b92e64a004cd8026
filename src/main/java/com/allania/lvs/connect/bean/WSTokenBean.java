/*
 * Holds the reply data of the connect-init call as the payload type nested in a generic response
 * wrapper, which is parameterized with DataBean. It is a plain holder: values are only stored and
 * returned, and nothing is checked or derived, so a field that was never set reads as null.
 */
package com.allania.lvs.connect.bean;

/**
 * Reply of /ws/connect/init: relay URL, uid, session id, wtoken and the x/y key pair.
 */
public class WSTokenBean extends BaseResponseBean<WSTokenBean.DataBean> {
    public static class DataBean {
        private String ws_server_url_new;
        private String uid;
        private String sid;
        private String wtoken;
        /**
         * x and y are kept as opaque strings; nothing here decodes them, pairs them or checks that
         * both are present.
         */
        private String x;
        private String y;

        public String getWs_server_url_new() {
            return ws_server_url_new;
        }

        public void setWs_server_url_new(String ws_server_url_new) {
            this.ws_server_url_new = ws_server_url_new;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getWtoken() {
            return wtoken;
        }

        public void setWtoken(String wtoken) {
            this.wtoken = wtoken;
        }

        public String getX() {
            return x;
        }

        public void setX(String x) {
            this.x = x;
        }

        public String getY() {
            return y;
        }

        public void setY(String y) {
            this.y = y;
        }
    }
}
