/*
 * ORMLite entity that stores two columns, address and an integer status, on top of BaseEntity's
 * fields.
 */
package com.allania.lvs.connect.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Pin (pairing) state remembered for the toy at an address.
 */
@DatabaseTable(tableName = "tb_toy_pin_status")
public class ToyPinStatusBean extends BaseEntity {
    @DatabaseField
    private String address;
    @DatabaseField
    private int status;

    /**
     * No-argument constructor, which ORMLite needs to build objects when reading rows; it leaves
     * created unset.
     */
    public ToyPinStatusBean() {
    }

    public ToyPinStatusBean(String address, int status) {
        this.address = address;
        this.status = status;
        // Only this constructor stamps created with the current time. An object made with the
        // no-argument constructor and setters carries no creation time unless the caller sets one.
        setCreated(new Date());
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
