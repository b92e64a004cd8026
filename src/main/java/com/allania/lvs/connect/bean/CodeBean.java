/*
 * Fixes the envelope's payload type to a DataBean whose only field is the unique code string; that
 * field stays null until it is set.
 */
package com.allania.lvs.connect.bean;

/**
 * Reply of /api/genUniqueCode: {result, code, message, data:{uniqueCode}}.
 */
public class CodeBean extends BaseResponseBean<CodeBean.DataBean> {
    public static class DataBean {
        private String uniqueCode;

        public String getUniqueCode() {
            return uniqueCode;
        }

        public void setUniqueCode(String uniqueCode) {
            this.uniqueCode = uniqueCode;
        }
    }
}
