/*
 * Stores one text log line and a flag marking it as red as a row of the ORMLite table
 * tb_connect_log. Any inherited columns come from BaseEntity.
 */
package com.allania.lvs.connect.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_connect_log")
public class ConnectLogBean extends BaseEntity {

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows back.
     */
    public ConnectLogBean() {
    }

    @DatabaseField()
    private String log;
    @DatabaseField()
    private boolean isRed;//标记为红色线

    public String getLog() {
        return log;
    }

    public boolean isRed() {
        return isRed;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setRed(boolean red) {
        isRed = red;
    }

    public ConnectLogBean(String log) {
        this.log = log;
        this.isRed = false;
    }

       public ConnectLogBean(String log,boolean isRed){
        this.log = log;
        this.isRed = isRed;
    }
    
}
