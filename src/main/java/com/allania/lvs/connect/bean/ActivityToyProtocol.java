/*
 * Mutable bean for the relay reply. The no-arg constructor and setters let it be filled field by
 * field, and the nested DataBean holds the single toy count.
 */
package com.allania.lvs.connect.bean;

/**
 * Relay reply {type, from, data:{num}} telling the sender how many toys are connected.
 */
public class ActivityToyProtocol {
    private String type;
    private String from;
    private DataBean data;

    public ActivityToyProtocol() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Number of connected toys; only the constructor and setNum set it.
         */
        private int num;

        public DataBean(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
