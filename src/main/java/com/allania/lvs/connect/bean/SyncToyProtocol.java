/*
 * Holds two public string fields, t and type, with getters and setters and no other logic.
 */
package com.allania.lvs.connect.bean;

public class SyncToyProtocol {

    public String t;
    public String type;

    public String getT() {
        return t;
    }

    public String getType() {
        return type;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setType(String type) {
        this.type = type;
    }
}
