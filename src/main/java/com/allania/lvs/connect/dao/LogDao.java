/*
 * Data access for LogType rows. cleanLogs empties the whole table, and findLastLog returns the
 * newest row; both print SQL errors instead of throwing them.
 */
package com.allania.lvs.connect.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.allania.lvs.connect.bean.LogType;

import java.sql.SQLException;

public class LogDao extends BaseDao<LogType> {
    /**
     * 清空日志记录
     */
    public void cleanLogs() {
        try {
            TableUtils.clearTable(dao.getConnectionSource(), LogType.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询最新的一条记录
     */
    public LogType findLastLog(){
        QueryBuilder<LogType, String> queryBuilder = dao.queryBuilder();
        // Descending order puts the row with the largest created value first, and an empty table
        // gives null.
        queryBuilder.orderBy("created", false);
        try {
            return dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
