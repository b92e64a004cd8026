package com.allania.lvs.connect.bean;

/**
 * Reply of /api/biz/myip: the public address and its country as the server sees them.
 */
public class MyIPBean extends BaseResponseBean<MyIPBean.DataBean> {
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
