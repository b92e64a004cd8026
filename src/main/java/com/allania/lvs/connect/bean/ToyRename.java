package com.allania.lvs.connect.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A nickname the user gave a toy, stored per toy address (as given, colons and case kept) and the
 * e-mail of the account it was set under.
 */
@DatabaseTable(tableName = "tb_toy_rename")
public class ToyRename extends BaseEntity {
    @DatabaseField
    private String email;
    @DatabaseField
    private String name;
    @DatabaseField
    private String address;

    public ToyRename() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
