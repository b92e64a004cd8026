/*
 * Data access for OrgyLogBean rows. cleanLogs empties the table, and findLastLog reads the newest
 * row by its created column.
 */
package com.allania.lvs.connect.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.allania.lvs.connect.bean.OrgyLogBean;

import java.sql.SQLException;

public class OrgyLogDao extends BaseDao<OrgyLogBean>{

    /**
     * 清空日志记录
     */
    public void cleanLogs() {
        try {
            // When the DAO or its connection source is null, the clear is skipped rather than
            // failing.
            if(dao != null){
                ConnectionSource connectionSource = dao.getConnectionSource();
                if(connectionSource != null) {
                    TableUtils.clearTable(dao.getConnectionSource(), OrgyLogBean.class);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询最新的一条记录
     */
    public OrgyLogBean findLastLog(){
        QueryBuilder<OrgyLogBean, String> queryBuilder = dao.queryBuilder();
        // Descending created order puts the newest row first. An empty table or an SQL error
        // returns null.
        queryBuilder.orderBy("created", false);
        try {
            return dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
