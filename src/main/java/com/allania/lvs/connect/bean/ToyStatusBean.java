/*
 * Builds the nested toy-status message. The one-argument constructor fills the outer type and both
 * inner levels. from and to are left to the setters, and ToyStatusDataBean's data stays empty
 * until set.
 */
package com.allania.lvs.connect.bean;

/**
 * Toy-status message in the relay's "101" form: {type:"101", from, to, data:{type:"toyStatus",
 * data:{event, data}}}.
 */
public class ToyStatusBean {
    private String type;
    private String from;
    private String to;
    /**
     * Typed as DataBeanX rather than Object, so unlike SyncWsProtocol this message reads its body
     * back without any conversion step.
     */
    private DataBeanX data;

    public ToyStatusBean() {
    }

    /**
     * For example, new ToyStatusBean("x") gives type "101", data.type "toyStatus" and
     * data.data.event "x". from, to and data.data.data all stay null.
     */
    public ToyStatusBean(String command) {
        this.type = "101";
        this.data = new DataBeanX("toyStatus", new ToyStatusDataBean(command));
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

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX {
        private String type;
        private ToyStatusDataBean data;

        /**
         * The empty constructor lets a DataBeanX be built first and filled through its setters.
         */
        public DataBeanX() {
        }

        public DataBeanX(String type, ToyStatusDataBean data) {
            this.type = type;
            this.data = data;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ToyStatusDataBean getData() {
            return data;
        }

        public void setData(ToyStatusDataBean data) {
            this.data = data;
        }
    }
}
