package com.allania.lvs.connect.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Common ORMLite columns: the string primary key "id" and the "created" date the DAOs order by.
 * A new entity gets a random id; callers that key rows themselves (toys by address, websites by
 * platform:uid) overwrite it with setId.
 */
public class BaseEntity implements Serializable {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private Date created;

    public BaseEntity() {
        this.id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
