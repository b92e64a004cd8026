package com.allania.lvs.connect.bean;

/**
 * Toy-status message body: the event name and its data (a map, a list or a flag).
 */
public class ToyStatusDataBean {
    private String event;
    private Object data;

    public ToyStatusDataBean() {
    }

    public ToyStatusDataBean(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
