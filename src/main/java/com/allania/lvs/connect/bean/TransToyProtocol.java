package com.allania.lvs.connect.bean;

/**
 * Message between the local page socket and the app: {type, data}.
 */
public class TransToyProtocol {
    private String type;
    private String data;

    public TransToyProtocol() {
    }

    public TransToyProtocol(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
