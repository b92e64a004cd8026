package com.allania.lvs.connect.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One orgy-activity event (banner or button view/click) with the time it happened.
 */
@DatabaseTable(tableName = "tb_orgy_log")
public class OrgyLogBean extends BaseEntity {
    @DatabaseField
    private String event;

    public OrgyLogBean() {
    }

    public OrgyLogBean(String event) {
        this.event = event;
        setCreated(new Date());
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
