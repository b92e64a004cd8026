/*
 * Defines an ORMLite entity, stored in table tb_log_type, that records a log number, content and a
 * timestamp string. ORMLite uses the no-argument constructor to load rows, which leaves all three
 * fields null.
 */
package com.allania.lvs.connect.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tb_log_type")
public class LogType extends BaseEntity{
    @DatabaseField
    private String logNo;
    @DatabaseField
    private String content;
    @DatabaseField
    private String timestamp;

    public LogType() {
    }

    public String getContent() {
        return content;
    }

    public String getLogNo() {
        return logNo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLogNo(String logNo) {
        this.logNo = logNo;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public LogType(String logNo, String content) {
        this.logNo = logNo;
        this.content = content;
        // Stores epoch milliseconds as decimal text, and setCreated then records about the same
        // moment as a Date on BaseEntity.
        this.timestamp = System.currentTimeMillis()+"";
        this.setCreated(new Date());
    }
}
