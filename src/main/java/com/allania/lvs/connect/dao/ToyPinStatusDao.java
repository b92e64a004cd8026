/*
 * Reads and deletes ToyPinStatusBean rows by their address column. One method deletes every row
 * for an address, and the other returns the first row for it, or null.
 */
package com.allania.lvs.connect.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.allania.lvs.connect.bean.ToyPinStatusBean;

import java.sql.SQLException;
import java.util.List;

public class ToyPinStatusDao extends BaseDao<ToyPinStatusBean>{

    public void delToyPinStatus(String address){
        try {
            DeleteBuilder<ToyPinStatusBean,String> ds = dao.deleteBuilder();
            // Deletes every row with this address, not just one. SQL errors are printed and
            // ignored.
            ds.where().eq("address",address);
            ds.delete();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }


    public ToyPinStatusBean findToyPinStatus(String address){
        try {
            List<ToyPinStatusBean> list = dao.queryBuilder().where().eq("address", address).query();
            if(list != null && list.size() > 0){
                return list.get(0);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return null;
    }

}
