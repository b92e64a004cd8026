/*
 * Event object whose event string is given at construction, while the id, name, order type, order
 * content and select flag are filled in afterwards through setters. Fields left unset stay null,
 * or false for select.
 */
package com.allania.lvs.connect.bean;

public class ToyStatusEvent {
    private String event;
    private String id;
    private String name;
    private String orderContent;
    private String orderType;
    private boolean select;

    /**
     * Only the event name is required here. Callers must set any other fields they need before
     * those fields are read.
     */
    public ToyStatusEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return this.event;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getOrderContent() {
        return this.orderContent;
    }

    public String getOrderType() {
        return this.orderType;
    }

    public boolean isSelect() {
        return this.select;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
