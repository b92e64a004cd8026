/*
 * Plain holder for three string values, qd, t and type. Each has a getter and a setter with no
 * validation or defaults, so every field starts null.
 */
package com.allania.lvs.connect.bean;

public class WebSockQRCode {
    private String qd;
    private String t;
    private String type;

    public String getQd() {
        return this.qd;
    }

    public String getT() {
        return this.t;
    }

    public String getType() {
        return this.type;
    }

    public void setQd(String qd) {
        this.qd = qd;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setType(String type) {
        this.type = type;
    }
}
