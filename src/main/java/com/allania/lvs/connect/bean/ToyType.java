/*
 * ORMLite entity pairing a toy address with a type string, on top of BaseEntity's fields.
 */
package com.allania.lvs.connect.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The device type last reported by the toy at an address.
 */
@DatabaseTable(tableName = "tb_toy_type")
public class ToyType extends BaseEntity {
    @DatabaseField
    private String address;
    @DatabaseField
    private String type;

    /**
     * Stamps created with the current time on every construction, so callers need not set it.
     * address and type still start null until their setters run.
     */
    public ToyType() {
        setCreated(new Date());
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
