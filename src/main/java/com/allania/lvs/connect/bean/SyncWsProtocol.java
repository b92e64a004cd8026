package com.allania.lvs.connect.bean;

import com.google.gson.Gson;

/**
 * Message of the cloud WebSocket relay: {type, sid, from, to, data}. data is a DataBean for
 * "101" messages; a few messages ("L0007") carry another object there.
 */
public class SyncWsProtocol {
    private String type;
    private String sid;
    private String from;
    private String to;
    private Object data;

    public SyncWsProtocol() {
    }

    public SyncWsProtocol(String type) {
        this.type = type;
    }

    /**
     * A message of this type addressed to the given client.
     */
    public SyncWsProtocol(String type, String to) {
        this.type = type;
        this.to = to;
    }

    public SyncWsProtocol(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public SyncWsProtocol(int type) {
        this.type = String.valueOf(type);
    }

    /**
     * A toy event for the client appId: the event number as type, the device id in data.t.
     */
    public SyncWsProtocol(int event, String deviceId, String appId) {
        this.type = String.valueOf(event);
        this.to = appId;
        DataBean dataBean = new DataBean();
        dataBean.setType(String.valueOf(event));
        dataBean.setT(deviceId);
        this.data = dataBean;
    }

    /**
     * Turns this message into a "101" message whose data type is "startsync".
     */
    public SyncWsProtocol typeStartsync() {
        this.type = "101";
        DataBean dataBean = new DataBean();
        dataBean.setType("startsync");
        this.data = dataBean;
        return this;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * The data as a DataBean; parsed data (a map after Gson reads the message) is converted once.
     */
    public DataBean getData() {
        if (data == null || data instanceof DataBean) {
            return (DataBean) data;
        }
        Gson gson = new Gson();
        DataBean dataBean = gson.fromJson(gson.toJsonTree(data), DataBean.class);
        this.data = dataBean;
        return dataBean;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String type;
        private String data;
        private String t;
        private String syncMode;

        public DataBean() {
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

        public String getT() {
            return t;
        }

        public void setT(String t) {
            this.t = t;
        }

        public String getSyncMode() {
            return syncMode;
        }

        public void setSyncMode(String syncMode) {
            this.syncMode = syncMode;
        }
    }
}
