/*
 * Holds a token response: a result flag, a message, an int code and a DataBean with three token
 * strings and five URL and path strings. The outer toString embeds the toString of data, which
 * prints only rtoken and gtoken. wtoken and the URL and path fields therefore never appear in that
 * text.
 */
package com.allania.lvs.connect.bean;

public class GenTokenBean {

    private boolean result;
    private String message;
    private int code;
    /**
     * Null until setData is called, so callers must check it before reading tokens.
     */
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * String concatenation turns a null data into the text "null" instead of throwing. Otherwise
     * it calls DataBean.toString.
     */
    @Override
    public String toString() {
        return "GenTokenBean{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", code=" + code +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested class holding three token strings and five URL or path strings, each set on
     * its own.
     */
    public static class DataBean {

        private String rtoken;
        private String gtoken;
        private String wtoken;
        private String uid_socketio_path;
        private String uid_socketio_url;
        /**
         * The field names mix snake_case and camelCase, and socketIoPath is a separate value from
         * uid_socketio_path. Each accessor follows its field name exactly.
         */
        private String connect_socktio_url;
        private String socketIoPath;
        private String ws_server_url_new;

        public String getRtoken() {
            return rtoken;
        }

        public void setRtoken(String rtoken) {
            this.rtoken = rtoken;
        }

        public String getGtoken() {
            return gtoken;
        }

        public void setGtoken(String gtoken) {
            this.gtoken = gtoken;
        }

        /**
         * Each token is wrapped in single quotes, so a null token prints as 'null'. The other six
         * fields are left out.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "rtoken='" + rtoken + '\'' +
                    ", gtoken='" + gtoken + '\'' +
                    '}';
        }

        public String getWtoken() {
            return wtoken;
        }

        public void setWtoken(String wtoken) {
            this.wtoken = wtoken;
        }

        public String getUid_socketio_path() {
            return uid_socketio_path;
        }

        public void setUid_socketio_path(String uid_socketio_path) {
            this.uid_socketio_path = uid_socketio_path;
        }

        public String getUid_socketio_url() {
            return uid_socketio_url;
        }

        public void setUid_socketio_url(String uid_socketio_url) {
            this.uid_socketio_url = uid_socketio_url;
        }

        public String getConnect_socktio_url() {
            return connect_socktio_url;
        }

        public void setConnect_socktio_url(String connect_socktio_url) {
            this.connect_socktio_url = connect_socktio_url;
        }

        public String getSocketIoPath() {
            return socketIoPath;
        }

        public void setSocketIoPath(String socketIoPath) {
            this.socketIoPath = socketIoPath;
        }

        public String getWs_server_url_new() {
            return ws_server_url_new;
        }

        public void setWs_server_url_new(String ws_server_url_new) {
            this.ws_server_url_new = ws_server_url_new;
        }
    }
}
