package com.allania.lvs.connect.bean;

/**
 * Reply of /api/biz/myip: the public address and its country as the server sees them.
 */
public class MyIPBean {
    private boolean result;
    private int code;
    private String message;
    private DataBean data;

    public boolean isResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String cfip;
        private String cfcountry;

        public String getCfip() {
            return cfip;
        }

        public void setCfip(String cfip) {
            this.cfip = cfip;
        }

        public String getCfcountry() {
            return cfcountry;
        }

        public void setCfcountry(String cfcountry) {
            this.cfcountry = cfcountry;
        }
    }
}
