/*
 * Data access for ConnectLogBean rows. deleteAll wipes tb_connect_log with raw SQL, and any SQL
 * error is only printed.
 */
package com.allania.lvs.connect.dao;

import com.allania.lvs.connect.bean.ConnectLogBean;

import java.sql.SQLException;

public class ConnectLogDao extends BaseDao<ConnectLogBean> {


    /**
     * 删除所有的log
     */
    public void deleteAll() {
        try {
            dao.executeRawNoArgs("delete from tb_connect_log");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
