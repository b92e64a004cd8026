package com.allania.lvs.connect.bean;

/**
 * Reply of /app/qr/getQrData: {result, code, message, data:{type, data}}; data is the QR message
 * the short token stood for.
 */
public class ScanQRBean extends BaseResponseBean<ScanQRBean.DataBean> {
    public static class DataBean {
        private Integer type;
        private String data;

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
