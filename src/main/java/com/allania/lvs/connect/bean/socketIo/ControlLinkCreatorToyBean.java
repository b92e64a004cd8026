/*
 * Holds one toy shared by a link creator as three strings, id, name and type, each with a getter
 * and setter; nothing is checked, so any of them may be null.
 */
package com.allania.lvs.connect.bean.socketIo;

/**
 * A toy of the link creator (device id).
 */
public class ControlLinkCreatorToyBean {
    private String id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ControlLinkCreatorToyBean() {
    }
}
